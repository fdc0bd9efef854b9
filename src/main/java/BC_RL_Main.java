/*
 * Builds the window: a main walker canvas with a vertical slope slider beside it, buttons and a
 * model chooser above it, and two 250-pixel panels below for critic and actor plots. Button,
 * slider and choice events go to listener objects that hold this panel and an index, and act
 * through its fields such as canv and x.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class BC_RL_Main extends Panel
{
	Button rstb, trjb;
	Button learnb;

    Scrollbar bar[];
    Choice cpg_choice;
    Panel pnl1, pnl2, pnl3, pnlall;

	BC_RL_Canvas canv;
	BC_RL_AC_Canvas crit_canv, act_canv;

    boolean enabled;

    double x[], barvalmin[], barvalmax[];
    int barsize[], barmin[], barmax[];
	boolean valueChanged;

    public static void main(String argv[])
    {
      Component ch = new BC_RL_Main();
      ch.setPreferredSize(new Dimension(800, 550));

      JFrame frame = new JFrame("Bipedal Reinforcement Learning");
      frame.getContentPane().add(ch);
      frame.addWindowListener(new WindowAdapter() {
        // Closing the window ends the process, worker thread included.
        public void windowClosing(WindowEvent e) {System.exit(0);}
      });
      frame.pack();
      frame.setVisible(true);
   }	

  
	public BC_RL_Main()
	{
	    int c_ac_width = 250;
	    int c_height = 250;
	    // The main canvas is three panels wide (750 pixels).
	    int c_canv = 3*c_ac_width;
		int c_bgcolor=0xdddddd;
		int c_rcolor=0x5FFF;
		int c_lcolor=0x8800E1;

		crit_canv=new BC_RL_AC_Canvas(c_ac_width, c_height);
		act_canv=new BC_RL_AC_Canvas(c_ac_width, c_height);
		canv=new BC_RL_Canvas(c_canv, c_height, c_bgcolor, c_rcolor, c_lcolor, crit_canv, act_canv);

	    rstb=new Button("Reset");
	    trjb=new Button("Trajectory ON/OFF");
		learnb=new Button("After Learning");
	    // Each listener gets an index identifying its button.
	    rstb.addActionListener(new BC_RL_ButtonListener(this, 0));
	    trjb.addActionListener(new BC_RL_ButtonListener(this, 1));
	    learnb.addActionListener(new BC_RL_ButtonListener(this, 2));

	    int barnum=1;
	    this.x= new double[barnum];
	    barvalmin = new double[barnum];
	    barvalmax = new double[barnum];
	    barsize= new int[barnum];
	    barmin = new int[barnum];
	    barmax = new int[barnum];
	    
	    // Slider range is in degrees; x holds the current value, which the listener converts to
	    // radians.
	    barvalmin[0]=-5.8;
	    barvalmax[0]=1.2;
  
	    x[0]=0.0;
	    
	    for(int i=0; i<barnum; i++){
		    barsize[i]=14;
		    barmin[i]=0;
		    barmax[i]=140;
		}

	    int y;
	    this.bar = new Scrollbar[barnum];
	    for(int i=0; i<barnum; i++){
		// Maps x to a scrollbar position with the top at barvalmax: x=0 gives
		// (int)(140*(-5.8)/7.0)+140=24.
		y=(int)((barmax[i]-barmin[i])*(-x[i]+barvalmin[i])
		    	/(barvalmax[i]-barvalmin[i]))+barmax[i];
		this.bar[i] = new Scrollbar(Scrollbar.VERTICAL, y,
		    		barsize[i], barmin[i], barmax[i]+barsize[i]);
		this.bar[i].addAdjustmentListener(new BC_RL_ParameterBarListener(this, i));
	    }
		
		cpg_choice=new Choice();
		cpg_choice.addItem("Pulse Neural Network");
		cpg_choice.addItem("van der Pol Oscillator");
	    cpg_choice.addItemListener(new CPGItemListener(this));
	    

		pnl1=new Panel();
		pnl2=new Panel();
		pnl3=new Panel();
		pnlall=new Panel();

		pnl1.setLayout(new GridLayout(1,0));
		pnl1.add(crit_canv);
		pnl1.add(act_canv);

		pnl2.setLayout(new GridLayout(1,0));
	    pnl2.add(learnb);
	    pnl2.add(rstb);		
 		pnl2.add(trjb);		
		pnl2.add(cpg_choice);

		pnl3.setLayout(new BorderLayout());
	    pnl3.add("Center", canv);
	    pnl3.add("East", bar[0]);
		pnl3.add("North", pnl2);

	    // Stacks the canvas row above the panel row in equal-height cells.
	    this.setLayout(new GridLayout(0,1));
	    this.add(pnl3);
		this.add(pnl1);
		
		valueChanged=false;
	}

    public void start()
	{

	}

    public void paint(Graphics g){ }
    public void update(Graphics g){ 	paint(g); }
    public void stop(){
		canv.stopCalc();
		// isFirst makes the next paint rebuild the buffer and start a new worker.
		canv.isFirst=true;
	}

}
