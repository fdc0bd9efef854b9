import javax.swing.JFrame;

/**
 * Does the part of a browser's applet plug-in for BC_RL_App, and no more: creates the applet, calls
 * init() and start(), and shows it in a frame.
 * Run against the built jar: java -cp target/bc_rl_console.jar examples/AppletHost.java
 */
public class AppletHost {
    public static void main(String[] args) {
        BC_RL_App applet = new BC_RL_App();
        applet.init();
        applet.start();
        JFrame frame = new JFrame("Bipedal Reinforcement Learning");
        frame.getContentPane().add(applet);
        frame.setSize(800, 580);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
}
