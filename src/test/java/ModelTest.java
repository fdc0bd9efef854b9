/*
 * Checks the numeric parts one at a time. The Runge-Kutta step is compared with cos t, and NGnet's
 * basis values must sum to 1 even far outside the grid. A cleared Picture layer must be fully
 * transparent. The robot must conserve energy in free flight with damping off, stand with servos,
 * collapse with no torques, follow the terrain shape and be placed correctly by initialize.
 */
import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

/**
 * The rules the programs rest on: the Runge-Kutta step, the normalized Gaussian network, the overlay
 * picture and the robot model.
 */
public class ModelTest {

    /** x'' = -x from x=1, x'=0 is cos t. */
    static class Harmonic extends Dynamics {
        Harmonic(double h) { super(2, h); x[0] = 1.0; }
        void derivs(double t, double[] x, double[] dxdt) { dxdt[0] = x[1]; dxdt[1] = -x[0]; }
    }

    @Test
    public void rungeKuttaFollowsKnownSolution() {
        Harmonic d = new Harmonic(0.01);
        // 100 steps of 0.01 reach t = 1.
        for (int i = 0; i < 100; i++) { d.nextstep(); d.nextcopy(); }
        assertEquals(1.0, d.gett(), 1e-9);
        assertEquals(Math.cos(1.0), d.getx(0), 1e-9);
        assertEquals(-Math.sin(1.0), d.getx(1), 1e-9);
    }

    @Test
    public void basisValuesSumToOneAtAnyInput() {
        NGnet net = new NGnet(2);
        net.setParam(0, -0.8, 0.8, 17);
        net.setParam(1, -6.0, 6.0, 17);
        net.initw(-0.1, 0.0);
        // The last inputs lie far outside both grids, where unshifted Gaussians would underflow;
        // calcBase's shift must still give a sum of 1.
        double[][] inputs = {{0, 0}, {0.33, -2.1}, {-0.8, 6.0}, {3.0, -40.0}, {-50.0, 90.0}};
        for (double[] in : inputs) {
            net.setX(0, in[0]);
            net.setX(1, in[1]);
            double sum = 0, val = 0;
            for (int i = 0; i < 289; i++) { sum += net.getBaseVal(i); val += net.getw(i) * net.getBaseVal(i); }
            assertEquals(1.0, sum, 1e-12);
            assertEquals(val, net.getVal(), 1e-12);
        }
    }

    @Test
    public void clearedLayerIsTransparent() {
        Picture p = new Picture(40, 30);
        p.setAlpha(255);
        p.setColor(Color.red);
        // The line begins and ends outside the 40 x 30 picture, so setPixel's bounds check is
        // exercised.
        p.drawLine(-10, -5, 60, 45);
        p.drawOval(30, 20, 20, 20);
        int opaque = 0;
        for (int px : p.pixels) if ((px >>> 24) == 255) opaque++;
        assertTrue(opaque > 20);
        p.setAlpha(0);
        p.setColor(Color.black);
        p.drawRect(0, 0, 40, 30);
        for (int px : p.pixels) assertEquals(0, px >>> 24);
    }

    static double energy(BipedalFull b) {
        // Kinetic energy of the hip and each rod's centre, plus rotational and gravitational
        // energy, with centre positions from the same kinematics as BipedalFull.
        double e = 0.5 * b.M * (sq(b.getXdot(0)) + sq(b.getXdot(1))) + b.M * b.grav * b.getX(1);
        for (int leg = 0; leg < 2; leg++) {
            double a1 = b.getX(2 + 2 * leg), w1 = b.getXdot(2 + 2 * leg);
            double a2 = b.getX(3 + 2 * leg), w2 = b.getXdot(3 + 2 * leg);
            double vx1 = b.getXdot(0) + b.l1 / 2 * Math.cos(a1) * w1, vy1 = b.getXdot(1) + b.l1 / 2 * Math.sin(a1) * w1;
            double vx2 = b.getXdot(0) + b.l1 * Math.cos(a1) * w1 + b.l2 / 2 * Math.cos(a2) * w2;
            double vy2 = b.getXdot(1) + b.l1 * Math.sin(a1) * w1 + b.l2 / 2 * Math.sin(a2) * w2;
            double y1 = b.getX(1) - b.l1 / 2 * Math.cos(a1), y2 = b.getX(1) - b.l1 * Math.cos(a1) - b.l2 / 2 * Math.cos(a2);
            e += 0.5 * b.m1 * (sq(vx1) + sq(vy1)) + 0.5 * b.getI1() * sq(w1) + b.m1 * b.grav * y1;
            e += 0.5 * b.m2 * (sq(vx2) + sq(vy2)) + 0.5 * b.getI2() * sq(w2) + b.m2 * b.grav * y2;
        }
        return e;
    }

    static double sq(double v) { return v * v; }

    static void run(BipedalFull b, double seconds) {
        for (int i = 0; i < (int) (seconds / 0.00005); i++) { b.nextstep(); b.nextcopy(); }
    }

    @Test
    public void freeFlightConservesEnergy() {
        BipedalFull b = new BipedalFull(0.00005);
        b.setTorqueMode();
        // Torque mode with zero torques and no joint damping or knee stop. Starting at height 20,
        // the feet stay clear of the ground for the whole second, so no force removes energy.
        b.setb1(0); b.setb2(0); b.setkk(0); b.setbk(0);
        double[] q = {0.0, 20.0, 0.4, -0.3, -0.5, -0.9}, qd = {1.0, 2.0, 3.0, -4.0, 2.5, 5.0};
        for (int i = 0; i < 6; i++) { b.setX(i, q[i]); b.setXdot(i, qd[i]); }
        double e0 = energy(b);
        run(b, 1.0);
        assertTrue(b.getX(1) > 5.0);  // still in the air
        assertEquals(0.0, (energy(b) - e0) / e0, 1e-10);
    }

    @Test
    public void standingRobotStaysUpWithFeetInPlace() {
        BipedalFull b = new BipedalFull(0.00005);
        // Both legs vertical and at rest, with servo targets left at 0. The anchors must keep each
        // foot within 1 mm of its start, and the hip must stay near l1+l2 = 1.
        b.initialize(Math.PI / 2, Math.PI / 2, 0.0);
        double rx = b.getfootrx(), lx = b.getfootlx();
        run(b, 1.0);
        assertFalse(b.Fell());
        assertEquals(rx, b.getfootrx(), 1e-3);
        assertEquals(lx, b.getfootlx(), 1e-3);
        assertEquals(0.0, b.getfootry(), 2e-3);
        assertEquals(1.0, b.gethipy(), 3e-3);
    }

    @Test
    public void robotWithoutTorquesCollapsesAndFalls() {
        BipedalFull b = new BipedalFull(0.00005);
        b.setTorqueMode();
        // Legs spread to ±0.3 with no torques must collapse within 2 s.
        b.initialize(Math.PI / 2 - 0.3, Math.PI / 2 + 0.3, 0.0);
        assertFalse(b.Fell());
        run(b, 2.0);
        assertTrue(b.Fell());
    }

    @Test
    public void terrainIsFlatUpToOneThenSloped() {
        BipedalFull b = new BipedalFull(0.00005);
        b.setslope_angle(-0.1);
        assertEquals(0.0, b.terrain(-0.5), 0.0);
        assertEquals(0.0, b.terrain(1.0), 0.0);
        assertEquals(2.0 * Math.tan(-0.1), b.terrain(3.0), 1e-15);
    }

    @Test
    public void initializeResetsTimeAndPutsLowerFootOnGround() {
        BipedalFull b = new BipedalFull(0.00005);
        run(b, 0.2);
        // Left thigh angle +0.3 (in front) and right -0.32. cos(0.3) > cos(0.32), so the left foot
        // is the lower one and sits at height 0.
        b.initialize(Math.PI / 2 - 0.3, Math.PI / 2 + 0.32, 1.3);
        assertEquals(0.0, b.gett(), 0.0);
        assertEquals(0.0, b.gethipx(), 0.0);
        assertEquals(1.3, b.gethipxdot(), 0.0);
        assertTrue(b.getfootlx() > 0 && b.getfootrx() < 0);  // the left foot is in front
        assertEquals(0.0, Math.min(b.getfootly(), b.getfootry()), 1e-12);
        assertEquals(0.0, b.getAngleKneeL(), 0.0);
        assertEquals(0.0, b.getAngleKneeR(), 0.0);
    }
}
