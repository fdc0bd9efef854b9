/*
 * Learns, by continuous-time actor-critic learning, the two inputs that drive a BipedalCPG_vdP
 * walker. The constructor builds the walker, a critic NGnet over the mean hip angle and hip speed,
 * and one actor NGnet per action dimension. initialize resets the walker, the eligibility traces
 * and Vold for a new trial. Each iteration call then updates the critic from the TD error, samples
 * a noisy action for each leg from the same actor, sends each action plus a fixed bias to the
 * walker, updates the actor and advances the walker one step. writeCoef and readCoef share one
 * text format for all weights, writeV samples the learned functions on a grid, and main parses the
 * command line and runs the trials.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

/**
   Actor-critic learning of the bipedal Central Pattern Generator
   (CPG).
*/
class RL_BipedalCPG_vdP extends RL_BipedalCPG
{
    /**
     * Builds the walker and both networks; bias becomes u_bias, which is added to both legs'
     * actions on every step.
     */
    RL_BipedalCPG_vdP(double bias, double g, double gamma, int n_theta_crit,
			     int n_omega_crit, 
			     int n_theta_act, int n_omega_act, double dt_model, double dt_cpg)
    {
	super(n_theta_crit, n_omega_crit, n_theta_act, n_omega_act, dt_model,dt_cpg);
	cpg = new BipedalCPG_vdP(bias, g, gamma,dt_model, dt_cpg);
	slope_randomize = true;
	cpg.voidloop(1.0);
	reward_flag=0;

	t = 0.0;

	int j, k;
	
	int n = 2;

	v0 = 0.8; /* forward velocity [m/s] */

	thetamax = 1.0;
	thetamin = -1.0;
	omegamax = 8.0;
	omegamin = -omegamax;

	act_initw_min = -0.1; //randomize value for the connection weights
	act_initw_max = 0.0;
	     
	/** parameters setup */

	limit_val = 1.0;
	tau = 1.0;
	
	kappa_crit = 0.1;
	alpha = 10.0;

	kappa_mu = 1.0;
	kappa_sig = 0.1;
	beta_mu = 20.0;
	beta_sig = 20.0;

	/** initialize NGnets */

	nV_crit=ntheta_crit*nomega_crit;
	eV_crit= new double[nV_crit]; // eligibity trace for critic 

	for(k=0;k<nV_crit;k++)
	    eV_crit[k]=0.0;

	// The critic's two inputs are hip angle and hip speed, each averaged over both legs, set up
	// over [thetamin, thetamax] and [omegamin, omegamax].
	V_crit = new NGnet(n); // critic

	V_crit.setParam(0,thetamin,thetamax,ntheta_crit);
	V_crit.setParam(1,omegamin,omegamax,nomega_crit);
	// The critic starts at zero everywhere, while actor weights start uniformly in [act_initw_min,
	// act_initw_max].
	V_crit.initw(0.0,0.0);


	d_act = 1;

	u= new double[d_act];
	mu= new double[d_act]; 
	sig= new double[d_act]; 
	u_left= new double[d_act];
	mu_left= new double[d_act]; 

	umax= new double[d_act];
	umin= new double[d_act];
	u_bias= new double[d_act];
     
	for(j=0;j<d_act;j++)
	    u_bias[j]=bias;

	umax[0] = 0.2;
	// umin is set equal to umax, so as set here both branches of the action choice scale by 0.2
	// and the actor's lower weight clamp reduces to -limit_val.
	umin[0] = umax[0];

	nmu_act=ntheta_act*nomega_act;

       

	// The _new arrays hold next step's traces so that this step's actor update still uses the
	// previous traces.
	emu_act= new double[d_act][nmu_act];
	emu_act_new= new double[d_act][nmu_act]; 

	w_sig= new double[d_act]; 
	esig_act= new double[d_act]; 
	esig_act_new= new double[d_act]; 
       
	for(j=0;j<d_act;j++) {
	    for(k=0;k<nmu_act;k++)
		emu_act[j][k]= 0.0;
	    esig_act[j] = 0.0;
	    w_sig[j] = 0.0;  
	}
	

	// muを出力とするNGnet

	mu_act = new NGnet[d_act]; 

	// One network per action dimension; it is evaluated once for the right hip and once for the
	// left, so both legs share its weights.
	for(j=0;j<d_act;j++){
	    mu_act[j]= new NGnet(n);
	    mu_act[j].setParam(0,thetamin,thetamax,n_theta_act);
	    mu_act[j].setParam(1,omegamin,omegamax,n_omega_act);	
	    mu_act[j].initw(act_initw_min,act_initw_max);
	}

	TD = 0.0;

	enableLearning=true;
    }

    void initialize(){

	double alpha1left; 
	double slope;

	// With randomizing on, each trial's slope is uniform in [0, slope_angle).
	if (slope_randomize)
	    slope = slope_angle* Math.random();
	else
	    slope = slope_angle;

	cpg.setslope_angle(slope);


	// Each branch passes a different argument to initialize_cpg: 2 when the left hip angle starts
	// below pi/2, 1 when it starts above.
	if(Math.random() < 0.5){

	    // Pick at random which leg starts ahead: the two hip angles mirror each other about pi/2,
	    // offset pi/10 - pi/400 rad each, with a small uniform jitter of width pi/200 rad.
	    alpha1left = Math.PI/2.0 - (Math.PI/10 - Math.PI/400 + Math.PI/200*(Math.random() - 0.5)); 
	    double alpha1right = Math.PI/2.0 + (Math.PI/10 - Math.PI/400 + Math.PI/200*(Math.random() - 0.5)); 
	    // The starting hip speed v is drawn uniformly from [1.25, 1.3).
	    double v = 1.25 + 0.05*Math.random(); 
	    cpg.initialize_model(alpha1left,alpha1right,v);
	    cpg.initialize_cpg(2);
	}
	else{

	    alpha1left = Math.PI/2.0 + (Math.PI/10 - Math.PI/400 + Math.PI/200*(Math.random() - 0.5)); 
	    double alpha1right = Math.PI/2.0 - (Math.PI/10 - Math.PI/400 + Math.PI/200*(Math.random() - 0.5)); 
	    double v = 1.25 + 0.05*Math.random(); 
	    cpg.initialize_model(alpha1left,alpha1right,v);
	    cpg.initialize_cpg(1);
	}



	reward_flag=0;
	// Same mean-of-both-hips state that iteration feeds the critic, so the first TD derivative
	// starts from a consistent Vold.
	V_crit.setX(0,(cpg.getAngleHipR()+cpg.getAngleHipL())/2.0);
	V_crit.setX(1,(cpg.getOmegaHipR()+cpg.getOmegaHipL())/2.0);
	Vold = V_crit.getVal();
	for(int j=0;j<nV_crit;j++) 
	    eV_crit[j] = 0.0; 

	

	// Traces are cleared so no credit carries over from the last trial.
	for(int j=0;j<d_act;j++){ 
	    for(int k=0;k<nmu_act;k++)
		emu_act[j][k]= 0.0;
	    esig_act[j] = 0.0;
	}
    }
    
    void iteration(){

	int j, k;

	double tmp;

	double gausRnd;

	// Critic step: with learning off, TD keeps its last value and the critic is neither read nor
	// changed.
	if(enableLearning){
	    V_crit.setX(0,(cpg.getAngleHipR()+cpg.getAngleHipL())/2.0);
	    V_crit.setX(1,(cpg.getOmegaHipR()+cpg.getOmegaHipL())/2.0);
	    tmp = V_crit.getVal();
	    // Continuous-time TD error: r - V/tau + dV/dt. With dt = 0.001, a change of 0.001 in V
	    // adds 1 to TD.
	    TD = reward(reward_flag) - tmp/tau + (tmp - Vold)/dt;
	    Vold = tmp;
	    
	    for(int i=0;i<nV_crit;i++){
		// Each weight moves by alpha*TD times its trace before the trace is updated, so the update
		// uses the previous step's trace.
		V_crit.setw(i,V_crit.getw(i)+alpha*TD*eV_crit[i]*dt);
		// Trace decays with time constant kappa_crit and gains the current basis activation.
		eV_crit[i] += (-eV_crit[i]/kappa_crit+V_crit.getBaseVal(i))*dt;
	    }  
	}

	// Logistic squashing keeps sig in (0,1); w_sig of 0 gives sig 0.5.
	for(j=0;j<d_act;j++)
	    sig[j] = 1.0/(1.0+Math.exp(-w_sig[j]));
   
	 /* compute action of right side*/
	for(j=0;j<d_act;j++){ 
	    mu_act[j].setX(0,cpg.getAngleHipR());
	    mu_act[j].setX(1,cpg.getOmegaHipR());
	    mu[j] = mu_act[j].getVal();
	    gausRnd = gausRand();
	    // Without learning, noise is dropped and the action is the squashed mean.
	    if(!enableLearning)
		gausRnd = 0.0;
	   
	    // The sign of the noisy mean picks umax or umin as the scale.
	    if(mu[j] + sig[j]*gausRnd>0.0)
		u[j] = umax[j]*sigmoid(mu[j]+sig[j]*gausRnd);
	    else
		u[j] = umin[j]*sigmoid(mu[j]+sig[j]*gausRnd);
	}
	if(enableLearning){
	    for(j=0;j<d_act;j++){
		for(k=0;k<nmu_act;k++){  
		    // u/umax minus mu is the exploration error, weighted by each basis activation.
		    tmp = (1.0*u[j]/umax[j] - mu[j])*mu_act[j].getBaseVal(k);
		    // Decay is applied only here; the left leg's term is added on top without a second
		    // decay, so the trace decays once per step.
		    emu_act_new[j][k] = emu_act[j][k] + (-emu_act[j][k]/kappa_mu + tmp)*dt;
		}
		// Sigma trace term: squared exploration error minus sig squared, scaled by (1 - sig).
		tmp = (1.0*u[j]/umax[j]-mu[j])*(1.0*u[j]/umax[j]-mu[j])-sig[j]*sig[j];
		tmp*= (1.0-sig[j]);
		esig_act_new[j] = esig_act[j] + (-esig_act[j]/kappa_sig + tmp)*dt;
	    } 
	}
	/* compute action of left side*/
	 for(j=0;j<d_act;j++){ 
	  
	    mu_act[j].setX(0,cpg.getAngleHipL());
	    mu_act[j].setX(1,cpg.getOmegaHipL());
	    mu_left[j] = mu_act[j].getVal();
	    gausRnd = gausRand();
	    if(!enableLearning)
		gausRnd = 0.0;
	   
	    if(mu_left[j] + sig[j]*gausRnd>0.0)
		u_left[j] = umax[j]*sigmoid(mu_left[j]+sig[j]*gausRnd);
	    else
		u_left[j] = umin[j]*sigmoid(mu_left[j]+sig[j]*gausRnd);
	}
	if(enableLearning){
	    for(j=0;j<d_act;j++){
		for(k=0;k<nmu_act;k++){  
		    tmp = (1.0*u_left[j]/umax[j] - mu_left[j])*mu_act[j].getBaseVal(k);
		    emu_act_new[j][k] += tmp*dt;
		}
		tmp = (1.0*u_left[j]/umax[j]-mu_left[j])*(1.0*u_left[j]/umax[j]-mu_left[j])-sig[j]*sig[j];
		tmp*= (1.0-sig[j]);
		esig_act_new[j] +=  tmp*dt;
	    } 
	}


	
	((BipedalCPG_vdP) cpg).setepsi1(u[0]+u_bias[0]);
	((BipedalCPG_vdP) cpg).setepsi2(u_left[0]+u_bias[0]);

	// Actor step uses emu_act and esig_act, the traces from before this step's update.
	if(enableLearning){ 
	    tmp = 0.0;

	    for(j=0;j<d_act;j++) {
		for(k=0;k<nmu_act;k++){
		    double w = mu_act[j].getw(k)+beta_mu*TD*emu_act[j][k]*dt;
		    if(w>limit_val) w = limit_val;	 
		    else if(w < -limit_val*umin[0]/umax[0]) w = -limit_val*umin[0]/umax[0];
		    mu_act[j].setw(k, w);
		 }
		// w_sig has no clamp; sig stays bounded only through the logistic.
		w_sig[j] += beta_sig*TD*esig_act[j]*dt;  
	     }

	    // Traces advance only after the weight updates, keeping the one-step lag.
	    for(j=0;j<d_act;j++){
		for(k=0;k<nmu_act;k++)
		    emu_act[j][k]= emu_act_new[j][k];
		esig_act[j] = esig_act_new[j];
	    }
	}
	cpg.nextstep();
    }
    
    void print_status(int mode){
	if(mode==0){
	    // Mode 0 prints one time-series line every 100 calls; mode 1 prints the five joint points
	    // from left foot to right foot every 200 calls, then a blank line.
	    if(count%100==0)
		System.out.print(cpg.gett()+" "+reward(reward_flag)+" "+
				 cpg.gethipx()+" "+cpg.gethipy()+" "+cpg.gethipxdot()+" "+cpg.gethipydot()+" "+cpg.getAngleHipR()+" "+
				 cpg.getAngleHipL()+" "+
				 cpg.getAngleHipR_d()+" "+cpg.getAngleKneeR_d()+" "+
				 cpg.getAngleHipL_d()+" "+cpg.getAngleKneeL_d()+" "+
				 mu[0] +" "+sig[0]+" "+u[0]+" "+mu_left[0]+" "+sig[0]+" "+u_left[0]+" "+((BipedalCPG_vdP)cpg).getepsi1()+" "+((BipedalCPG_vdP)cpg).getepsi2()+"\n");
	}    
	else if(mode==1){
	    if(count%200==0){
		System.out.print(cpg.getfootlx()+" "+cpg.getfootly()+"\n"); 
		System.out.print(cpg.getkneelx()+" "+cpg.getkneely()+"\n");
		System.out.print(cpg.gethipx()+" "+cpg.gethipy()+"\n");
		System.out.print(cpg.getkneerx()+" "+cpg.getkneery()+"\n");
		System.out.print(cpg.getfootrx()+" "+cpg.getfootry()+"\n");
		System.out.print("\n");
	    }   
	}
	count++;
    }

    void writeV(String filename) {
	int k;
	try {
	    FileOutputStream fos=new FileOutputStream(filename);
	    OutputStreamWriter osw = new OutputStreamWriter(fos);
	    BufferedWriter out = new BufferedWriter(osw);


	    // About 40 steps per axis; with the constructor's ranges that is 0.05 rad in angle and 0.4
	    // in speed.
	    double Vdtheta_c = (thetamax-thetamin)/40.0;
	    double Vdomega_c = (omegamax- omegamin)/40.0;
	    double theta,omega;

	    theta = thetamin;
	    omega = omegamin;

	    while(theta<thetamax){
		omega = omegamin;
		while(omega<omegamax){
		    // The critic gets half of each grid value and the actor the full value.
		    V_crit.setX(0,theta/2.0);
		    V_crit.setX(1,omega/2.0);
		    for(k=0;k<d_act;k++){
			mu_act[k].setX(0,theta);
			mu_act[k].setX(1,omega );
		    }
		    out.write(theta+" "+omega+" "+V_crit.getVal()+" "+mu_act[0].getVal()+"\n");	
		    omega += Vdomega_c;
		}
		// A blank line ends each angle row of the grid.
		out.write("\n");	
		theta += Vdtheta_c;
	    }
	    out.close();
	    osw.close();
	    fos.close();
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
    }
    
    void writeCoef(String filename) {

	int k,m;

	try {
	    FileOutputStream fos=new FileOutputStream(filename);
	    OutputStreamWriter osw = new OutputStreamWriter(fos);
	    BufferedWriter out = new BufferedWriter(osw);

	    /**********/		/** C **/		/**********/	    

	    out.write("#"+ntheta_crit+" "+nomega_crit+"\n");

	    for(k=0;k<nV_crit;k++) {
	     	out.write(V_crit.getw(k)+"\n");
	    }
	   			
	    /**********/		/** A **/		/**********/		

	    out.write("#"+ntheta_act+" "+nomega_act+"\n");
	    
	    for(k=0;k<d_act;k++) 
		for(m=0;m<nmu_act;m++) { 
		    out.write(mu_act[k].getw(m)+"\n");
		}

	    out.write("#\n");
	    
	    for(k=0;k<d_act;k++) 
		out.write(w_sig[k]+"\n");

	    out.close();
	    osw.close();
	    fos.close();
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
    }
  
    void readCoef(String filename, int mode) {
	int k, l, m;
	char first_char;
	StringTokenizer s;
	int ntheta_c,nomega_c;
	
	int mode_im = 0, kk, nn;
	 
	k=l=m=0;
	
	try {
	    InputStream in;	
	    // Mode 0 reads a file path; any other mode reads a resource found through this class.
	    if(mode==0){
		in = new FileInputStream(filename); 
	    }
	    else{
		in = this.getClass().getResourceAsStream(filename);
	    }
	    InputStreamReader isr = new InputStreamReader(in);
	    BufferedReader br = new BufferedReader(isr);
	    String tmpstr;
	    // Closing br closes the file or resource stream too, on every way out of the loop.
	    try (br) {
	    while((tmpstr = br.readLine())!=null) {
		first_char = tmpstr.charAt(0);
		if(first_char == '#') {
		    // Each "#" line opens the next section; l restarts at zero so weights are indexed
		    // within the section.
		    mode_im ++;
		    l = 0;
		    // A lone "#" carries no sizes and opens the w_sig section.
		    if(tmpstr.length()==1) continue;
		    tmpstr = tmpstr.substring(1);
		    s = new StringTokenizer(tmpstr);
		    ntheta_c = Integer.parseInt(s.nextToken());
		    nomega_c = Integer.parseInt(s.nextToken());
		    if(mode_im==1) {
			if(ntheta_c == ntheta_crit && nomega_c == nomega_crit) continue;
			System.err.print("not match\n");
			// On a size mismatch reading stops, leaving any weights already read in place.
			return;
		    }
		    if(mode_im==2) {
			if(ntheta_c == ntheta_act && nomega_c == nomega_act ) continue;
			System.err.print("not match\n");
			return;
		    }
		    continue;
		}
		if(mode_im==1) V_crit.setw(l++,Double.valueOf(tmpstr));
		else if(mode_im==2) mu_act[(kk=l++)/nmu_act].setw(kk%nmu_act, Double.valueOf(tmpstr));
		else w_sig[l++] = Double.valueOf(tmpstr);
	    }
	    }
        }
	catch (IOException e) {
		// A read failure is only reported; weights keep whatever values they had.
		System.err.println("could not read");
	}

	double max, min;
	max = -100.0;
	min = 100.0;
	for(nn=0; nn<nmu_act; nn++) {
	    if(mu_act[0].getw(nn)>max) max=mu_act[0].getw(nn);
	    if(mu_act[0].getw(nn)<min) min=mu_act[0].getw(nn);
	}


    }


    /**
     * These delegate to the walker, which must be a BipedalCPG_vdP, as the constructor makes it.
     */
    double getx(int i){ 
	return ((BipedalCPG_vdP)cpg).getx(i);
    }

    void setosc_base(double osc_base){ 
	((BipedalCPG_vdP)cpg).setosc_base(osc_base);
    }

    double getosc_base(){ 
	return ((BipedalCPG_vdP)cpg).getosc_base();
    }
    
    public static void main(String[] ss)
    {
	double gamma, epsi, g, th, osc_base;
	double kneeMax, hipRate, kappa_mu, limit_val, slope_angle, t_max;
	double dt, dt_cpg;
	int mode, npt, benable, seed, slope_randomize, useAnkle, cpg_type;
	int j, nc, nc2, na, na2;
	double a;
	String vfile, coefile, outfile, cpgfile;
       
	// dt is passed as the constructor's dt_model and dt_cpg as its dt_cpg.
	dt = 0.00005;
	dt_cpg = 0.001;

	cpgfile = "";
	mode = 0; benable = 0; cpg_type = 1; seed = 1;
	a = 0.11; 
	g = 0.1; gamma = 3.5;
	t_max = 10.0;
	kneeMax = 0.5;

	// 23 arguments are required; a 24th names a starting coefficient file.
	if(ss.length<23){
	    System.err.print("bipedal_cpg_rl mode Nc1 Nc2 Na1 Na2 epsi g gam th osc_base kneeMax hipRate kappa_mu limit_val slope_angle slope_randomize useAnkle Learning n TMAX file coeffile outfile (coef_file)\n");    
	    System.err.print("  [mode1] 0: ts, 1: state of robot, 2:# of trials for 10 succeess\n");
	    System.err.print("\n"); 
	    System.err.print("  [typical] java RL_BipedalCPG_vdP 0 17 17 17 17 0.17 0.1 3.5 11 0.05 60 10 1.0 1.0 0.0 0 0 1 250 6 V.dat coef.dat out.dat > ts.dat\n");
	    System.exit(1);
	}
	j=0;
	mode = Integer.parseInt(ss[j++]); 
	nc = Integer.parseInt(ss[j++]); nc2 = Integer.parseInt(ss[j++]); na = Integer.parseInt(ss[j++]); na2 = Integer.parseInt(ss[j++]);
	// epsi goes to the constructor as the bias added to every action.
	epsi = Double.valueOf(ss[j++]);g = Double.valueOf(ss[j++]); 
	// The eighth argument (gam) is the oscillator's gamma.
	gamma = Double.valueOf(ss[j++]);
	th = Double.valueOf(ss[j++]);
	osc_base = Double.valueOf(ss[j++]);
	kneeMax = Double.valueOf(ss[j++]);
	hipRate = Double.valueOf(ss[j++]);
	kappa_mu = Double.valueOf(ss[j++]);
	limit_val = Double.valueOf(ss[j++]);
	slope_angle = Double.valueOf(ss[j++]);
	slope_randomize = Integer.parseInt(ss[j++]);
	useAnkle = Integer.parseInt(ss[j++]);
	benable = Integer.parseInt(ss[j++]);
	npt = Integer.parseInt(ss[j++]);
	t_max = Double.valueOf(ss[j++]);
	vfile = ss[j++];
	coefile = ss[j++];
	outfile = ss[j++];
	if(ss.length>=24) cpgfile =ss[j++];  

	int succ_count=0;

	int limit=30;

	// Arguments are passed in the order bias, g, gamma, critic grid sizes, actor grid sizes, dt,
	// dt_cpg.
	RL_BipedalCPG cpg = new RL_BipedalCPG_vdP(epsi,g,gamma, nc,nc2,na,na2,dt,dt_cpg);  
	cpg.setthreshold(th);
	((RL_BipedalCPG_vdP)cpg).setosc_base(osc_base);
	cpg.setkneeMax(kneeMax);
	cpg.sethipRate(hipRate);
	cpg.setkappa_mu(kappa_mu);
	cpg.set_limit_val(limit_val);
	cpg.setslope_angle(slope_angle);

	if(slope_randomize == 1)
	    cpg.setslope_randomize();
	else
	    cpg.unsetslope_randomize();

	if(useAnkle == 1)
	    cpg.setUseAnkle();

	// Any value but 1 disables learning, so trials run on the starting weights with noise-free
	// actions.
	if(benable != 1)
	    cpg.setdisableLearning();
      
	/* set initial coefficients */
	if((cpgfile).length()!=0) cpg.readCoef(cpgfile,0);

	int trial =0;
	
	double one_trial;
      
	try {
	    FileOutputStream fos = new FileOutputStream(outfile);
	    OutputStreamWriter osw = new OutputStreamWriter(fos);
	    BufferedWriter bw = new BufferedWriter(osw);
	    
	    // Each trial writes its index, reward sum and the value returned by one_trial to outfile
	    // and stderr.
	    for(trial = 0; trial<npt; trial++) {
		one_trial = cpg.one_trial(t_max, mode); 
		bw.write(trial+" "+cpg.get_reward_sum() +" "+one_trial+"\n");
		System.err.print(trial+" "+cpg.get_reward_sum() +" "+one_trial+"\n");
		if(mode==2) {
		    // A trial counts as a success when one_trial exceeds 90% of t_max; with t_max 6 it
		    // must exceed 5.4.
		    if(one_trial > 0.9*t_max) {
			succ_count++;
			System.err.print(succ_count+"-th success\n");
		    }
		    else {
			// A failure resets the count, so success needs 10 trials in a row.
			succ_count=0;
			System.err.print("failure\n");
		    }
	
		    if(succ_count>=10) {
			// Prints the 1-based number of trials needed for 10 successes.
			System.out.print((trial+1)+"\n");
			break;
		    }
		}
	    }
	    bw.close();
	    osw.close();
	    fos.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}


	// -1 means 10 successes in a row never happened within npt trials.
	if(mode==2 && succ_count<10)
	    System.out.print("-1\n");

	// The value grid and the weights are written once, after all trials.
	cpg.writeV(vfile);
	cpg.writeCoef(coefile);	
    }
}
