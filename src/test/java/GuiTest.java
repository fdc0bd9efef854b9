/*
 * Drives one shown BC_RL_Main through the listeners it attaches and watches the worker thread's
 * effects on the canvas fields. The tests run in name order and share the static app, so each
 * starts from the state the one before left. b loads pulse-network weights, c switches to van der
 * Pol and back, and i leaves the pulse network running. waitFor polls the state the worker
 * changes, and close raises shouldStop and joins the worker for up to 10 s before disposing of the
 * frame.
 */
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Learning, the buttons, the CPG choice, the slope bar and map clicks on one BC_RL_Main in a
 * shown frame, as BC_RL_Main.main builds it, each control driven through the listener that
 * BC_RL_Main attaches. Needs a display (Xvfb).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuiTest {
    static BC_RL_Main app;
    static JFrame frame;
    static BC_RL_Canvas canv;

    @BeforeClass
    public static void show() {
        app = new BC_RL_Main();
        app.setPreferredSize(new Dimension(800, 550));
        frame = new JFrame("Bipedal Reinforcement Learning");
        frame.getContentPane().add(app);
        frame.pack();
        frame.setVisible(true);
        canv = app.canv;
    }

    @AfterClass
    public static void close() throws InterruptedException {
        // The thread is read before stopping so the join waits on the worker that was actually
        // running.
        Thread worker = canv.thrd;
        canv.shouldStop = true;
        if (worker != null) worker.join(10000);
        frame.dispose();
    }

    static void waitFor(String what, BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Polls every 2 ms and fails with the named condition once the time limit passes.
        while (!cond.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    static void press(java.awt.Button b) {
        // Calls the first attached listener directly on the test thread instead of posting an
        // event.
        b.getActionListeners()[0].actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
    }

    static void choose(String item) throws InterruptedException {
        // AWT's Choice.select changes the selection without firing item events, so the listener is
        // called by hand. The switch itself happens on the worker, which then clears
        // shouldChangeCPG.
        app.cpg_choice.select(item);
        app.cpg_choice.getItemListeners()[0].itemStateChanged(
            new ItemEvent(app.cpg_choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
        RL_BipedalCPG want = item.startsWith("van") ? canv.rl_vdP : canv.rl_pnn;
        waitFor("switch to " + item, () -> canv.rl == want && canv.shouldChangeCPG == 0, 5000);
    }

    /** Pixels of a map inside its plot area that are neither white nor the colour given. */
    static int pixels(BC_RL_AC_Canvas map, int rgb) {
        BufferedImage img = (BufferedImage) map.offscreen;
        int n = 0;
        // Only the plot area is counted: the rows above the x axis and the columns right of the y
        // axis.
        for (int y = 0; y < map.myheight - map.xaxispos - 1; y++)
            for (int x = map.yaxispos + 1; x < map.mywidth; x++)
                if ((img.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
        return n;
    }

    @Test
    public void a_learningRunsTrialsAndDrawsMaps() throws InterruptedException {
        waitFor("trials advance", () -> canv.trial >= 3, 30000);
        for (BC_RL_AC_Canvas map : new BC_RL_AC_Canvas[] {app.crit_canv, app.act_canv}) {
            assertSame(canv.rl, map.rl);
            // Fewer than 1000 white pixels means the map has been coloured; more than 20 black
            // ones means a trajectory has been drawn.
            assertTrue("map coloured", pixels(map, 0xFFFFFF) < 1000);
            waitFor("trajectory drawn", () -> pixels(map, 0x000000) > 20, 10000);
        }
        BufferedImage walker = (BufferedImage) canv.offscreen;
        boolean right = false, left = false;
        for (int y = 0; y < canv.myheight; y++)
            for (int x = 0; x < canv.mywidth; x++) {
                // Both leg colours must appear somewhere in the walker image.
                right |= walker.getRGB(x, y) == canv.rightColor.getRGB();
                left |= walker.getRGB(x, y) == canv.leftColor.getRGB();
            }
        assertTrue("walker drawn", right && left);
    }

    /** "After Learning" loads the stored coefficients of the active model and jumps to trial 250. */
    static void afterLearning(RL_BipedalCPG fresh, String file) throws InterruptedException {
        // A fresh learner reading the same file in mode 1 supplies the weights the app is expected
        // to load.
        fresh.readCoef(file, 1);
        canv.rl.setdisableLearning();  // holds the weights still for the comparison
        press(app.learnb);
        // The worker clears AfterLearning once the load is done, and the trial counter must then
        // read exactly 250.
        waitFor("coefficients loaded", () -> !canv.AfterLearning, 10000);
        assertArrayEquals(ConsoleTest.weights(fresh), ConsoleTest.weights(canv.rl), 0.0);
        waitFor("trial 250", () -> canv.trial == 250, 1000);
        canv.rl.setenableLearning();
    }

    @Test
    public void b_afterLearningLoadsStoredPulseNetworkWeights() throws InterruptedException {
        afterLearning(ConsoleTest.learners()[0], "coef_app.dat");
    }

    @Test
    public void c_choiceSwitchesModelsEachKeepingItsTrialCount() throws InterruptedException {
        int vdPTrials = canv.trial_vdP;
        choose("van der Pol Oscillator");
        assertSame(canv.rl_vdP, app.crit_canv.rl);
        assertSame(canv.rl_vdP, app.act_canv.rl);
        assertTrue(canv.trial_pnn >= 250);
        // Each model keeps its own trial count: after the switch the current count may exceed the
        // stored one by at most the one trial already under way.
        assertTrue(canv.trial - vdPTrials <= 1);
        afterLearning(ConsoleTest.learners()[1], "coef_app_vdP.dat");
        int pnnTrials = canv.trial_pnn;
        choose("Pulse Neural Network");
        assertSame(canv.rl_pnn, app.crit_canv.rl);
        assertTrue(canv.trial_vdP >= 250);
        assertTrue(canv.trial - pnnTrials >= 0 && canv.trial - pnnTrials <= 1);
    }

    @Test
    public void d_resetReinitialisesWeightsAndTrialCount() throws InterruptedException {
        RL_BipedalCPG rl = canv.rl;
        rl.setdisableLearning();
        press(app.rstb);
        // The worker clears shouldReset when done. Afterwards every critic weight must be 0 and
        // every actor weight in [-0.1, 0].
        waitFor("reset", () -> !canv.shouldReset, 10000);
        assertTrue(canv.trial <= 1);
        double[] w = ConsoleTest.weights(rl);
        rl.setenableLearning();
        for (int i = 0; i < 289; i++) {
            assertEquals(0.0, w[i], 0.0);
            assertTrue(w[289 + i] >= -0.1 && w[289 + i] <= 0.0);
        }
    }

    @Test
    public void e_trajectoryButtonTogglesOverlays() {
        press(app.trjb);
        // Overlays are on when this test starts, so the first press turns them off and the second
        // back on.
        assertFalse(app.crit_canv.drawTraject || app.act_canv.drawTraject);
        press(app.trjb);
        assertTrue(app.crit_canv.drawTraject && app.act_canv.drawTraject);
    }

    static void slide(int value) {
        app.bar[0].setValue(value);
        app.bar[0].getAdjustmentListeners()[0].adjustmentValueChanged(new AdjustmentEvent(
            app.bar[0], AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
    }

    @Test
    public void f_slopeBarSetsSlopeOfBothLearners() {
        slide(60);   // 7*(-60)/140+1.2 = -1.8 degrees
        double rad = -1.8 * Math.PI / 180.0;
        assertEquals(rad, canv.rl_pnn.slope_angle, 1e-12);
        assertEquals(rad, canv.rl_vdP.slope_angle, 1e-12);
        // x=2 lies one unit past the start of the slope, so the terrain height there is tan of the
        // angle.
        assertEquals(Math.tan(rad), canv.rl_vdP.cpg.bpf.terrain(2.0), 1e-12);
        // 7*(-24)/140+1.2 = 0 degrees, so the ground is flat again for the tests that follow.
        slide(24);
        assertEquals(0.0, canv.rl_pnn.slope_angle, 1e-12);
    }

    @Test
    public void g_clickOnMapRecordsPoint() {
        for (BC_RL_AC_Canvas map : new BC_RL_AC_Canvas[] {app.crit_canv, app.act_canv}) {
            // dispatchEvent goes through the canvas's own mouse listener with a click at pixel
            // (120, 60).
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 120, 60, 1, false));
            assertTrue(map.shouldNext);
            assertEquals(map.pix2x(120), map.nextx, 0.0);
            assertEquals(map.pix2y(60), map.nexty, 0.0);
        }
    }

    /** Under a locale with a decimal comma the slope label still reads back, so trials go on. */
    @Test
    public void h_trialsGoOnUnderDecimalCommaLocale() throws InterruptedException {
        Locale old = Locale.getDefault();
        // The old default is restored in finally so that later tests run under the usual locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            int t = canv.trial;
            waitFor("trials under de_DE", () -> canv.trial >= t + 2, 30000);
        } finally {
            Locale.setDefault(old);
        }
    }

    /** stop, as a host calls it, ends the worker without a fault; the next paint resumes learning. */
    @Test
    public void i_stopThenRepaintResumesLearning() throws InterruptedException {
        Thread old = canv.thrd;
        Throwable[] died = new Throwable[1];
        // The handler is installed before stop so that any throwable ending the worker is caught.
        // The worker must finish within 10 s with none, and a repaint must restart learning on the
        // pulse network that test c left active.
        old.setUncaughtExceptionHandler((th, e) -> died[0] = e);
        app.stop();
        old.join(10000);
        assertNull(died[0]);
        int t = canv.trial;
        canv.repaint();
        waitFor("learning resumes", () -> canv.trial >= t + 2, 30000);
        assertSame(canv.rl_pnn, canv.rl);
    }
}
