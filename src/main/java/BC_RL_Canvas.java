/*
 * Animates a bipedal walker trained by one of two reinforcement learners, and plots hip angle
 * against angular velocity on two companion panels. The first paint creates an offscreen buffer
 * and starts a worker thread. run then repeats trials: each initializes the active learner and
 * steps it until model time reaches TMAX or the walker falls. Flags set from other threads
 * (shouldStop, shouldReset, AfterLearning, shouldChangeCPG) are polled between steps and end the
 * current trial. All drawing goes to g0 on the offscreen image and is then copied to the screen
 * through gthis.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class BC_RL_Canvas extends Canvas implements Runnable {
	/**
	 * Active learner, which is always one of the two below. run swaps it when shouldChangeCPG
	 * asks, and the panels receive it through setRL.
	 */
	RL_BipedalCPG rl;
	RL_BipedalCPG_pnn rl_pnn;
	RL_BipedalCPG_vdP rl_vdP;

    Thread thrd = null;
    
	/**
	 * Pixel positions of the hip, knees and feet from the last drawBipedal.
	 */
	int x0, y0, xrk, yrk, xlk, ylk, xra, yra, xla, yla;
	/**
	 * Pixel bounding boxes of the figure: set 1 is from the latest draw, set 0 from the one
	 * before, and the "all" set is their union, which is erased and recopied on the next draw.
	 */
	int xposmin0, xposmax0, yposmin0, yposmax0;
	int xposmin1, xposmax1, yposmin1, yposmax1;
	int xposminall, xposmaxall, yposminall, yposmaxall;
	
	/**
	 * World window shown on the canvas; x2pix, pix2x and y2pix map it onto mywidth by myheight
	 * pixels.
	 */
	double xvalmin=-0.5, xvalmax=8.5, yvalmin=-1, yvalmax=2;	
		
	/**
	 * Previous (0) and current (1) hip angle and angular velocity of each leg; each redraw plots
	 * the segment between them.
	 */
	double th_r0, om_r0, th_r1, om_r1, th_l0, om_l0, th_l1, om_l1;

	Image offscreen;
    Graphics g0, gthis;
    int mywidth,myheight;
    public boolean isFirst = true;
    public boolean shouldStop = false;
    
	/**
	 * Steps taken in the current trial; the figure is redrawn when count is a multiple of
	 * COUNTMAX.
	 */
	int count;
    int COUNTMAX;

    Color bgColor;
	Color rightColor, leftColor;
	int lw=5;
	
	double TMAX=6.0;
    
	/**
	 * trial counts for the active learner; the inactive learner's count is parked in trial_pnn or
	 * trial_vdP.
	 */
	int trial=1, DrawTrial=1;
	int trial_pnn=0, trial_vdP=0;
	
	BC_RL_AC_Canvas crit_canv, act_canv;
	
	boolean shouldReset;
	public boolean AfterLearning;
	
	/**
	 * 0 means no request, 1 asks for the pulse network learner and 2 for the van der Pol learner;
	 * modelOfCPG names the active one in the same numbering.
	 */
	int shouldChangeCPG=0;
	int modelOfCPG=1;
	
	public BC_RL_Canvas(int mywidth0, int myheight0, int bgcolor, int rcolor, int lcolor,
						BC_RL_AC_Canvas crit_canv0, BC_RL_AC_Canvas act_canv0){
	    mywidth=mywidth0; myheight=myheight0;
	    bgColor = new Color(bgcolor);
	    rightColor = new Color(rcolor);
	    leftColor = new Color(lcolor);

	    shouldChangeCPG=0;
	    modelOfCPG=1;
	    
		double dt_model=0.00005, dt_cpg=0.001;
		int ntheta_crit = 17;
		int ntheta_act = 17;
		int nomega_crit = 17;
		int nomega_act = 17;					
		double kappa_mu = 1.0;
		double limit_val = 1.0;
		double slope_angle=0.0;
		int slope_randomize=0;
			
		{
			int N=30;
			double re=-0.025, ri=-0.05, D=0.00045;
			double gee=4.0, gie=7.0, epsiII=1.0;
			
		    rl_pnn = new RL_BipedalCPG_pnn(N, re, ri, D, gee, gie, epsiII,
		    								ntheta_crit, nomega_crit, ntheta_act, nomega_act,
		    								dt_model, dt_cpg);
			// rl is pointed at each new learner in turn so the same setter calls configure both;
			// the final assignment makes the pulse network learner active, matching modelOfCPG=1.
			rl=rl_pnn;

		    double threshold=5.0;
		    double kneeMax=55.0;
		    double hipRate= 2800.0;
		    rl.setthreshold(threshold);
		    rl.setkneeMax(kneeMax);
	        rl.sethipRate(hipRate);	    

		    rl.setkappa_mu(kappa_mu);
		    rl.set_limit_val(limit_val);
		    rl.setslope_angle(slope_angle);
		    if(slope_randomize==1)	rl.setslope_randomize();
		    else rl.unsetslope_randomize();
		    rl.unsetUseAnkle();
		    rl.setenableLearning();
		}
		
		{
			double epsi=0.17, g=0.1, gamma=3.5;
			double osc_base=0.05;

		    rl_vdP = new RL_BipedalCPG_vdP(epsi, g, gamma,
		    								ntheta_crit, nomega_crit, ntheta_act, nomega_act,
		    								dt_model, dt_cpg);
		    rl_vdP.setosc_base(osc_base);
			rl=rl_vdP;

		    double threshold=11.0;
		    double kneeMax=60.0;
		    double hipRate= 10.0;
		    rl.setthreshold(threshold);
		    rl.setkneeMax(kneeMax);
	        rl.sethipRate(hipRate);	    

		    rl.setkappa_mu(kappa_mu);
		    rl.set_limit_val(limit_val);
		    rl.setslope_angle(slope_angle);
		    if(slope_randomize==1)	rl.setslope_randomize();
		    else rl.unsetslope_randomize();
		    rl.unsetUseAnkle();
		    rl.setenableLearning();
		}
		rl=rl_pnn;
		
	    x0=mywidth/2; y0=myheight/2;
	    COUNTMAX=20;
	    
	    setBackground (bgColor);
		
	    // Both panels are given the active learner.
	    crit_canv=crit_canv0;
	    crit_canv.setRL(rl);
	    act_canv=act_canv0;
	    act_canv.setRL(rl);
	    
		shouldReset=false;
		AfterLearning=false;
	}
	
    /**
     * Starts a worker only if none exists, so repeated paints do not spawn more threads.
     */
    public void startCalc(){
	if (thrd == null){
	    shouldStop = false;
	    thrd = new Thread(this);
	    thrd.start();
	}
    }

    public void paint (Graphics g){
    	if (isFirst){
	    // The buffer is made on the first paint because createImage needs a displayable component;
	    // gthis is taken here too, so run can draw straight to the screen.
	    offscreen = createImage (mywidth, myheight);
	    g0 = offscreen.getGraphics();
	    g0.setColor (bgColor);
	    g0.fillRect (0, 0, mywidth, myheight);

		clearField();

	    gthis=getGraphics();

	    startCalc();

	    isFirst = false;
	}

	// Later paints only copy the buffer.
	g.drawImage (offscreen, 0, 0, this);

    }

    /**
     * Skips the default background clear, which would flicker before the copy.
     */
    public void update (Graphics g){
	paint (g);
    }


    public void run(){
    	while (!shouldStop){

	    clearField();
	    gthis.drawImage (offscreen, 0, 0, mywidth-1, myheight-1, 0, 0, mywidth-1, myheight-1, this);

		drawTrial();
		drawSlope();
		gthis.drawImage (offscreen, mywidth-100, myheight-40, mywidth-1, myheight-1, mywidth-100, myheight-40, mywidth-1, myheight-1, this);

		// Polls every 20 ms while either panel still has isFirst set.
		while(crit_canv.isFirst || act_canv.isFirst)
			try{ thrd.sleep(20); }
				catch(InterruptedException e){}

		crit_canv.clearPic();
		act_canv.clearPic();

		crit_canv.drawCritic();
		act_canv.drawActor();

		try{ thrd.sleep(20); }
			catch(InterruptedException e){}

		// Previous and current trajectory points both start at the initial hip state, so the first
		// plotted segment has zero length.
		count=0;
		rl.initialize();
		th_r0 = th_r1 = rl.getAngleHipR();
		om_r0 = om_r1 = rl.getOmegaHipR();
		th_l0 = th_l1 = rl.getAngleHipL();
		om_l0 = om_l1 = rl.getOmegaHipL();
		xposmin1 = 0;	xposmax1 = 0;	yposmin1= 0; yposmax1 = 0;

	    while(rl.cpg.gett_model() < TMAX){
		// With DrawTrial=1 and COUNTMAX=20, every trial is drawn once every 20 steps, and the 15
		// ms pause sets the on-screen speed.
		if(trial%DrawTrial==0 && count%COUNTMAX==0){
		    drawBipedal();
			drawT();
			th_r0 = th_r1;
			om_r0 = om_r1;
			th_l0 = th_l1;
			om_l0 = om_l1;
			th_r1 = rl.getAngleHipR();
			om_r1 = rl.getOmegaHipR();
			th_l1 = rl.getAngleHipL();
			om_l1 = rl.getOmegaHipL();
	    
			crit_canv.drawLine(th_r0, om_r0, th_r1, om_r1);
			crit_canv.drawLine(th_l0, om_l0, th_l1, om_l1);
			act_canv.drawLine(th_r0, om_r0, th_r1, om_r1);
			act_canv.drawLine(th_l0, om_l0, th_l1, om_l1);
			
			crit_canv.drawPoint(th_r0, om_r0, th_r1, om_r1, rightColor);
			crit_canv.drawPoint(th_l0, om_l0, th_l1, om_l1, leftColor);
			act_canv.drawPoint(th_r0, om_r0, th_r1, om_r1, rightColor);
			act_canv.drawPoint(th_l0, om_l0, th_l1, om_l1, leftColor);
	
			try{ thrd.sleep(15); }
			    catch(InterruptedException e){}
		}
		
		// Requests are checked between steps, and break goes on to trial++. Reset sets trial to
		// -1, so the next trial shows 0; finishLearning sets 249, so it shows 250.
		if(shouldStop)      break;
		else if(shouldReset)	{reset(); break;}
		else if(AfterLearning)	{finishLearning(); break;}
		else if(shouldChangeCPG!=0){
		    // A switch stores the outgoing learner's trial count and restores the other's. Because
		    // trial++ follows the break, a learner first shown at 0 starts at trial 1, and a
		    // returning one at its saved count plus one. A request for the model already active is
		    // just cleared.
		    if(shouldChangeCPG==1&&modelOfCPG==2){
		    	trial_vdP=trial;
		    	trial=trial_pnn;
		    	rl=rl_pnn;
		    	crit_canv.setRL(rl);
		    	act_canv.setRL(rl);
		    	modelOfCPG=1;
		    	shouldChangeCPG=0;
		    	break;
		    }else if(shouldChangeCPG==2&&modelOfCPG==1){
		    	trial_pnn=trial;
		    	trial=trial_vdP;
		    	rl=rl_vdP;
		    	crit_canv.setRL(rl);
		    	act_canv.setRL(rl);
		    	modelOfCPG=2;
		    	shouldChangeCPG=0;
		    	break;
		    }else shouldChangeCPG=0;
		}
		    
		if(rl.cpg.Fell() == false){

			rl.iteration();
			count++;
		}
		else{
			// On a fall, reward_flag is set to 1 and the learner runs (int)(0.1/rl.dt) more
			// iterations before the trial ends; for example, a dt of 0.001 gives 100.
			rl.reward_flag = 1;
		    int itr = (int)(0.1/(rl.dt));
		    for(int i = 0; i < itr; i++) rl.iteration();
			break;
		}
	    
	    }
	    trial++;
	}
    }

    public void stopCalc(){
	// The worker leaves at its next shouldStop check. Clearing thrd lets startCalc create a new
	// thread, which goes on with the active learner rl.
	shouldStop = true;
	thrd = null;
    }

    /**
     * Clears the whole buffer and redraws the ground without copying to the screen.
     */
    public void clearField(){
	    g0.setColor(bgColor);
	    g0.fillRect(0, 0, mywidth, myheight);

		drawGroundAll();
    }

	public void drawBipedal(){

		// Only the union box from the previous call is erased, with the ground redrawn inside it,
		// rather than the whole field.
		g0.setColor(bgColor);
		g0.fillRect(xposminall, yposminall, xposmaxall-xposminall, yposmaxall-yposminall);

		drawGround();
		x0=x2pix(rl.gethipx());	y0=y2pix(rl.gethipy());
		xrk=x2pix(rl.getkneerx());	yrk=y2pix(rl.getkneery());
		xlk=x2pix(rl.getkneelx());	ylk=y2pix(rl.getkneely());
		xra=x2pix(rl.getfootrx());	yra=y2pix(rl.getfootry());
		xla=x2pix(rl.getfootlx());	yla=y2pix(rl.getfootly());
		
		g0.setColor(Color.black);
	    // For lw=5, each limb is drawn 25 times, shifted by -2..2 pixels in x and y, to give a
	    // thick line; the left leg is drawn first, so the right leg lies on top.
	    for(int i=-lw/2; i<=lw/2; i++)
			for(int j=-lw/2; j<=lw/2; j++){
			    g0.setColor(leftColor);
			    g0.drawLine(x0+i, y0+j, xlk+i, ylk+j);
			    g0.drawLine(xlk+i, ylk+j, xla+i, yla+j);
			}
	    for(int i=-lw/2; i<=lw/2; i++)
			for(int j=-lw/2; j<=lw/2; j++){
			    g0.setColor(rightColor);
			    g0.drawLine(x0+i, y0+j, xrk+i, yrk+j);
			    g0.drawLine(xrk+i, yrk+j, xra+i, yra+j);
			}
			
	    xposmin0 = xposmin1;	xposmax0 = xposmax1;	yposmin0 = yposmin1;	yposmax0 = yposmax1;
	    // The new box is padded by 1+lw/2 pixels to cover the line thickness; copying its union
	    // with the previous box refreshes both the old and the new position.
	    xposmin1 = Math.min(Math.min(Math.min(x0, xlk), xla), Math.min(xrk, xra))-1-lw/2;
	    xposmax1 = Math.max(Math.max(Math.max(x0, xlk), xla), Math.max(xrk, xra))+1+lw/2;
	    yposmin1 = Math.min(Math.min(Math.min(y0, ylk), yla), Math.min(yrk, yra))-1-lw/2;
	    yposmax1 = Math.max(Math.max(Math.max(y0, ylk), yla), Math.max(yrk, yra))+1+lw/2;
	    xposminall = Math.min(xposmin0, xposmin1);	xposmaxall = Math.max(xposmax0, xposmax1);
	    yposminall = Math.min(yposmin0, yposmin1);	yposmaxall = Math.max(yposmax0, yposmax1);

	    gthis.drawImage (offscreen, xposminall, yposminall, xposmaxall, yposmaxall, xposminall, yposminall, xposmaxall, yposmaxall, this);
	}

	public void drawT()
	{
		// Truncates the time to one decimal: t=3.47 gives (int)34.7=34, shown as 3.4.
		String mess="t="+(int)(10.0*rl.gett())/10.0; 	
		g0.setColor (bgColor);
		g0.fillRect (mywidth-70, myheight-60, 70, 11);
		g0.setColor (Color.black);
		g0.drawString (mess, mywidth-70, myheight-50);

		gthis.drawImage (offscreen, mywidth-70, myheight-60, mywidth-1, myheight-49, mywidth-70, myheight-60, mywidth-1, myheight-49, this);
	}
	    
	public void drawTrial()
	{
		String mess="trial="+trial;
		g0.setColor (bgColor);
		g0.fillRect (mywidth-90, myheight-40, 90, 20);
		g0.setColor (Color.black);
		g0.drawString (mess, mywidth-90, myheight-30);
    }
	    
	public void drawSlope()
	{
		NumberFormat nf=new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		// Converts radians to degrees. The round trip through a double drops trailing zeros, so
		// 1.500 shows as 1.5; the format keeps a '.' separator under any default locale.
		double kakudo = 180.0*rl.slope_angle/Math.PI;
		String mess = "slope="+Double.valueOf(nf.format(kakudo)).doubleValue()+"[deg]";
		g0.setColor (bgColor);
		g0.fillRect (mywidth-100, myheight-20, 90, 20);
		g0.setColor (Color.black);
		g0.drawString (mess, mywidth-100, myheight-10);
	}	

    public void drawGroundAll(){

	    g0.setColor(Color.black);
	    // Ground is two straight segments meeting at x=1.0 and running to the window edges.
	    g0.drawLine(x2pix(xvalmin), y2pix(rl.cpg.bpf.terrain(xvalmin))
	    			,x2pix(1.0), y2pix(rl.cpg.bpf.terrain(1.0)));
	    g0.drawLine(x2pix(1.0), y2pix(rl.cpg.bpf.terrain(1.0))
	    			,x2pix(xvalmax), y2pix(rl.cpg.bpf.terrain(xvalmax)));
    }
    
    public void drawGround(){
	    g0.setColor(Color.black);
	    // the terrain bends at x=1.0; split the line when the redrawn region spans it
	    if(!(pix2x(xposminall)<1.0 && pix2x(xposmaxall)>1.0)){
		    g0.drawLine(xposminall, y2pix(rl.cpg.bpf.terrain(pix2x(xposminall))),
		    			xposmaxall, y2pix(rl.cpg.bpf.terrain(pix2x(xposmaxall))));
		}
	    else{
		    g0.drawLine(xposminall, y2pix(rl.cpg.bpf.terrain(pix2x(xposminall))),
		    			x2pix(1.0), y2pix(rl.cpg.bpf.terrain(1.0)));
		    g0.drawLine(x2pix(1.0), y2pix(rl.cpg.bpf.terrain(1.0)),
		    			xposmaxall, y2pix(rl.cpg.bpf.terrain(pix2x(xposmaxall))));
		}
	}
	
	void reset(){
		trial=-1;
		rl.initialize_learning();
		g0.setColor(bgColor);
		g0.fillRect (0, 0, mywidth, myheight);
		shouldReset=false;
	}
	
	void finishLearning(){
		trial=249;
		// Coefficients are read from a file chosen by modelOfCPG.
		if(modelOfCPG==1) rl.readCoef("coef_app.dat", 1);
		else if(modelOfCPG==2) rl.readCoef("coef_app_vdP.dat", 1);

		g0.setColor(bgColor);
		g0.fillRect (0, 0, mywidth, myheight);
		AfterLearning=false;
	}
	


    /**
     * Maps world x in [xvalmin, xvalmax] to 0..mywidth-1, truncating: with width 750, x=4.0 gives
     * (int)(749*4.5/9)=374. pix2x inverts it without truncation.
     */
    int x2pix(double x){  
		return  (int)((mywidth-1.0)*(x-xvalmin)/(xvalmax-xvalmin));
    }
	double pix2x(int x){
		return  ((xvalmax-xvalmin)*x/(mywidth-1.0)+xvalmin);
	}

    /**
     * Flips y so that yvalmax is row 0 and yvalmin is row myheight-1: with height 250, y=0 gives
     * -(int)(249*(-2)/3)=166.
     */
    int y2pix(double y){
		return  -(int)((myheight-1.0)*(y-yvalmax)/(yvalmax-yvalmin));
    }
    /**
     * Sets the slope on both learners, so it persists across model switches.
     */
    void setslope_angle(double val){
    	rl_pnn.setslope_angle_immediate(val);
    	rl_vdP.setslope_angle_immediate(val);
    }

}
