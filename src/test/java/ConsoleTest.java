/*
 * Runs the console programs through their main methods with argument strings and captured output,
 * and checks the learners directly through their network weights. capture redirects System.out and
 * System.err and restores them in finally, so a throwing main leaves no redirection behind. cols
 * parses numeric rows, and learnerRun trains into files under a per-test temporary folder, then
 * reruns with learning off to load and write back the coefficients.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console programs through their mains, and the learners' rules.
 */
public class ConsoleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    interface Main { void run(String[] args) throws Exception; }

    /** Runs a main, returning its standard output and standard error. */
    static String[] capture(Main main, String args) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true));
        System.setErr(new PrintStream(e, true));
        try {
            // The arguments are split on runs of spaces after trimming, so extra spacing in a test
            // string does no harm.
            main.run(args.trim().split(" +"));
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[] {o.toString(), e.toString()};
    }

    static double[] cols(String line) {
        // Splitting is on single spaces, so a row must have exactly one space between values; a
        // double space would give an empty field that parseDouble rejects.
        String[] s = line.trim().split(" ");
        double[] v = new double[s.length];
        for (int i = 0; i < s.length; i++) v[i] = Double.parseDouble(s[i]);
        return v;
    }

    static void assertWalks(String out) {
        String[] lines = out.split("\n");
        // There must be more than 100 rows, and the last must have 11 columns. Its column 0 must
        // exceed 1.4, and column 1 must have grown by more than 0.5 from the first row.
        assertTrue(lines.length > 100);
        double[] first = cols(lines[0]), last = cols(lines[lines.length - 1]);
        assertEquals(11, last.length);
        assertTrue(last[0] > 1.4);
        assertTrue("hip x advances", last[1] - first[1] > 0.5);
    }

    @Test
    public void pulseNetworkRobotWalks() throws Exception {
        String[] r = capture(BipedalCPG_pnn::main, "1 40 -0.025 -0.05 0.00045 4 7 7 4 0 0 0 1 0.1 1.5");
        assertWalks(r[0]);
        // Standard error must stay empty; the fall test shows a fall writes to it, so a fall here
        // fails the run.
        assertEquals("", r[1]);
    }

    @Test
    public void vanDerPolRobotWalks() throws Exception {
        String[] r = capture(BipedalCPG_vdP::main, "1 0.17 0.1 3.5 1.5");
        assertWalks(r[0]);
    }

    @Test
    public void fallPrintsHipXMarksFrameAndRestartsRobot() throws Exception {
        String[] r = capture(BipedalCPG_vdP::main, "2 0.17 0.1 1 2");
        // Exactly one line on standard error, a number above 0.3, and output frames split on "#\n"
        // into exactly two. The third row of the second frame must have column 0 within 0.3 of
        // zero.
        String[] err = r[1].trim().split("\n");
        assertEquals(1, err.length);
        assertTrue(Double.parseDouble(err[0]) > 0.3);
        String[] frames = r[0].split("#\n");
        assertEquals(2, frames.length);
        double[] hipAfter = cols(frames[1].trim().split("\n")[2]);
        assertTrue("restarted near x=0", Math.abs(hipAfter[0]) < 0.3);
    }

    @Test
    public void wrongArgumentCountPrintsUsageAndExits1() throws Exception {
        for (String main : new String[] {"BipedalCPG_pnn", "BipedalCPG_vdP", "RL_BipedalCPG_pnn", "RL_BipedalCPG_vdP"}) {
            // Each main runs in its own JVM because a usage error ends the process with exit code
            // 1. The single argument "0" is the wrong count for every one of them.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-cp", System.getProperty("java.class.path"), main, "0").start();
            String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(main, 1, p.waitFor());
            assertTrue(main, err.startsWith("bipedal_cpg") && err.contains("[typical]"));
        }
    }

    String path(String name) { return new File(tmp.getRoot(), name).getPath(); }

    List<String> lines(String name) throws IOException { return Files.readAllLines(new File(tmp.getRoot(), name).toPath()); }

    /**
     * One learner main: a learning run writes one out line a trial, the map and the coefficients;
     * a run with learning off that loads those coefficients writes them back unchanged.
     */
    String learnerRun(Main main, String args, int tsColumns) throws Exception {
        // A learning run: the model's own arguments go between the four 17s and "1 2 0.3",
        // followed by the map, coefficient and out file paths.
        String[] r = capture(main, "0 17 17 17 17 " + args + " 1 2 0.3 " + path("V.dat") + " " + path("coef.dat") + " " + path("out.dat"));
        assertEquals(2, lines("out.dat").size());
        assertTrue(lines("V.dat").size() > 1600);
        assertEquals(tsColumns, cols(r[0].split("\n")[0]).length);
        // The second run switches learning off and takes coef.dat as a fourth path to load. The
        // coefficients it writes must equal the loaded ones line for line.
        capture(main, "0 17 17 17 17 " + args + " 0 1 0.3 " + path("V2.dat") + " " + path("coef2.dat") + " " + path("out2.dat") + " " + path("coef.dat"));
        assertEquals(582, lines("coef.dat").size());
        assertEquals(lines("coef.dat"), lines("coef2.dat"));
        return r[0];
    }

    @Test
    public void pulseNetworkLearnerRunsTrials() throws Exception {
        learnerRun(RL_BipedalCPG_pnn::main, "55 2800 1.0 1.0 0 0 0", 20);
    }

    @Test
    public void vanDerPolLearnerRunsTrialsWithUsageOscillator() throws Exception {
        String ts = learnerRun(RL_BipedalCPG_vdP::main, "0.17 0.1 3.5 11 0.05 60 10 1.0 1.0 0.0 0 0", 20);
        // epsilon = u + 0.17 with |u| < 0.2 (umax), not the usage's gamma 3.5
        for (String line : ts.split("\n")) {
            double[] c = cols(line);
            assertEquals(0.17, c[18], 0.2);
            assertEquals(0.17, c[19], 0.2);
        }
    }

    @Test
    public void mode2PrintsTrialsForTenSuccessesOrMinusOne() throws Exception {
        String files = " " + path("V.dat") + " " + path("coef.dat") + " " + path("out.dat");
        // Mode 2 prints only the trial count needed for ten successes, and out.dat gets one line
        // per trial. With these vdP arguments the count is -1.
        String[] r = capture(RL_BipedalCPG_pnn::main, "2 17 17 17 17 55 2800 1.0 1.0 0 0 0 1 12 0.2" + files);
        assertEquals("10\n", r[0]);
        assertEquals(10, lines("out.dat").size());
        r = capture(RL_BipedalCPG_vdP::main, "2 17 17 17 17 0.17 0.1 3.5 11 0.05 60 10 1.0 1.0 0.0 0 0 1 1 0.2" + files);
        assertEquals("-1\n", r[0]);
    }

    static RL_BipedalCPG[] learners() {
        // weights() reads 289 units from each network, so both learners are built with the four
        // 17s used throughout.
        RL_BipedalCPG_vdP vdP = new RL_BipedalCPG_vdP(0.17, 0.1, 3.5, 17, 17, 17, 17, 0.00005, 0.001);
        vdP.setthreshold(11.0);
        vdP.setkneeMax(60.0);
        vdP.sethipRate(10.0);
        return new RL_BipedalCPG[] {
            new RL_BipedalCPG_pnn(30, -0.025, -0.05, 0.00045, 4.0, 7.0, 1.0, 17, 17, 17, 17, 0.00005, 0.001), vdP};
    }

    static double[] weights(RL_BipedalCPG rl) {
        // Layout: 0..288 critic, 289..577 first actor, 578 w_sig[0].
        double[] w = new double[2 * 289 + 1];
        for (int i = 0; i < 289; i++) { w[i] = rl.V_crit.getw(i); w[289 + i] = rl.mu_act[0].getw(i); }
        w[578] = rl.w_sig[0];
        return w;
    }

    @Test
    public void weightsMoveOnlyWithLearningOn() {
        for (RL_BipedalCPG rl : learners()) {
            rl.unsetslope_randomize();
            rl.initialize();
            double[] w0 = weights(rl);
            rl.setdisableLearning();
            for (int i = 0; i < 200; i++) rl.iteration();
            // With learning off every weight must stay bit-for-bit equal, delta 0.0. With it on,
            // some critic weight, some actor weight and w_sig[0] must all change.
            assertArrayEquals(w0, weights(rl), 0.0);
            rl.setenableLearning();
            for (int i = 0; i < 200; i++) rl.iteration();
            double[] w1 = weights(rl);
            boolean critic = false, actor = false;
            for (int i = 0; i < 289; i++) { critic |= w1[i] != w0[i]; actor |= w1[289 + i] != w0[289 + i]; }
            assertTrue(critic && actor);
            assertNotEquals(w0[578], w1[578], 0.0);
        }
    }

    @Test
    public void coefficientsOfAnotherGridAreRefused() throws Exception {
        // A "#5 5" header with 25 values describes a grid of another size. readCoef must print
        // "not match" to standard error and leave every weight as it was.
        StringBuilder s = new StringBuilder("#5 5\n");
        for (int i = 0; i < 25; i++) s.append("0.5\n");
        Files.write(new File(path("small.dat")).toPath(), s.toString().getBytes());
        for (RL_BipedalCPG rl : learners()) {
            double[] w0 = weights(rl);
            String[] r = capture(a -> rl.readCoef(path("small.dat"), 0), "x");
            assertEquals("not match\n", r[1]);
            assertArrayEquals(w0, weights(rl), 0.0);
        }
    }
}
