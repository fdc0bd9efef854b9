// 抽象クラス
// Bipedal CPG 用
// 特定のIterationクラスで実装
abstract class RL_BipedalCPG{

	/**
	 * Step counter, set back to 0 by one_trial at the start of every run.
	 */
	int count=0; 

	/**
	 * Simulated biped that every accessor below forwards to; it is not created here, so it must be
	 * assigned before one_trial or any accessor is used, otherwise the call throws
	 * NullPointerException.
	 */
	BipedalCPG cpg; // Bipedal CPGクラス

	int reward_flag=0;
	/**
	 * Running total of reward(0)*dt over the steps before a fall, cleared by one_trial and read by
	 * get_reward_sum; for example, a reward of 1.5 held for 100 steps with dt 0.01 adds up to 1.5.
	 */
	double reward_sum=0.0;

	// Constant for Learning 
	double[] u;
	double[]  sig;
  	double[]  mu;
	double[] u_left;
	double[] mu_left;
                                         
	double  TD;   			    	//Temporal Difference 
	double   Vold;
	double t;
	/**
	 * Target forward hip speed used by reward; it is the divisor of the velocity term, so a value
	 * of 0 makes that term NaN or infinite.
	 */
	double v0;			//Goal Velocity

   	double[] umax,umin;
  	double[] u_bias; 
                                       
	double tau; 
                                         
	double kappa_crit;		//Learning gain for Critic 
	double kappa_mu;   	//Learning gain for Actor 
	double kappa_sig;  	//Learning gain for Sigma 
	double alpha;     	//Time Dicount Rate
	double beta_mu; 
        double beta_sig; 

	// Change autometically
	double thetamin,thetamax;
	double omegamin,omegamax;
                                      
	/**
	 * Critic size; eV_crit must hold at least this many entries, because initialize_learning
	 * clears that many.
	 */
	int nV_crit; 
	int ntheta_crit;       
	int nomega_crit;             
	int nx_crit,nv_crit;    
  	NGnet V_crit; 
	double[]         eV_crit;
                                         
	/**
	 * Number of actor outputs; mu_act, emu_act, esig_act and w_sig each need at least d_act
	 * entries, and every emu_act row needs nmu_act entries.
	 */
	int d_act;
	int nmu_act;
	int ntheta_act;
	int nomega_act;
	int nx_act;
	int nv_act;

	NGnet[] mu_act; 
	double[][]emu_act;
	double[][]emu_act_new;

	double[]    w_sig;
	double[] esig_act;
        double[] esig_act_new; 
                                         
	/**
	 * Learning step; it weights each reward in reward_sum and sets how many extra steps run after
	 * a fall.
	 */
	double dt;
	boolean successed;
	boolean enableLearning;
	double slope_angle;
	boolean slope_randomize;
        /**
         * Range passed to initw for each actor mean network when learning is reset.
         */
        double act_initw_min;
        double act_initw_max;

	double limit_val = 0.0;

	// Constructor
	RL_BipedalCPG(int ntheta_crit, int nomega_crit, int ntheta_act , int nomega_act,double dt_model, double dt){
		this.ntheta_crit = ntheta_crit;
		this.nomega_crit = nomega_crit;
		this.ntheta_act = ntheta_act;
		this.nomega_act = nomega_act;
		this.dt = dt;
	}
                                                                                               
	//Initialize Neural Networks
	void initialize_learning(){
		// Resets learning: clears the critic and actor traces and the sigma weights, sets critic
		// weights through initw(0.0,0.0), draws the actor mean weights in [act_initw_min,
		// act_initw_max] and sets TD to 0.
		int i,j;

		// 近似関数の初期化
		for(i=0;i<nV_crit;i++) { eV_crit[i]=0.0; }
		V_crit.initw(0.0,0.0);

		for(i=0;i<d_act;i++){
			for(j=0;j<nmu_act;j++) { emu_act[i][j] = 0.0;   }
			esig_act[i]  = 0.0;
			w_sig[i] = 0.0;
		}
                                                                                              
		// 初期化
		for(i=0;i<d_act;i++) { mu_act[i].initw(act_initw_min,act_initw_max);}
                                 
		TD = 0;
	}          

	//Divide the task about u and let it move
	double one_trial ( double endTime, int verbose){ 
		// The subclass hook runs first, so anything it sets to the model or the learner is in
		// place before the reward total, counter and success flag are reset.
		initialize();

		reward_sum = 0;
		count = 0;
		successed = true;

		// learning loop
		while(cpg.gett_model() < endTime){
			if(!cpg.Fell()){
				print_status(verbose);
				// Reward is taken before iteration, so each step is scored on the state it starts
				// from.
				reward_sum += reward(0)*dt;
				iteration();
			}
			else{
				successed = false;
				reward_flag = 1;

				// After a fall, about 0.1 time units of extra steps run with reward_flag set to 1;
				// adding 0.5 before the int cast rounds 0.1/dt, so dt 0.01 gives 10 steps and dt
				// 0.03 gives 3. These steps add nothing to reward_sum.
				for(int k=0; k<(int)(0.1/dt+0.5); k++){
					iteration();
					print_status(verbose);
				}
				break;
			}
		}

		// With verbose 1 a closing "#" line ends the printed status trace.
		if ( verbose == 1 ) System.out.print("#\n");
		return cpg.gett_model();
	}
	/**
	 * Flag 0 returns a height term plus a velocity term, flag 1 returns -1, flag 2 returns 1 and
	 * any other flag returns 0.
	 */
	double reward(int flag){
		// need to modify according to task
		double rw = 0.0;
		// positive for goal
		if(flag==0){
        		double rw_move=0.0;
        		double rw_height,rw_vel;
                                                                           
        		// Hip height is measured above the terrain under the hip and is capped at 1.0;
        		// below 0.9 it is height+0.1, so both branches meet at 1.0 when the height is 0.9.
        		if(cpg.gethipy()-terrain(cpg.gethipx())>0.9){ rw_height = 1.0;}
              		else{ rw_height = cpg.gethipy()-terrain(cpg.gethipx())+0.1; }
                                                                                      
        		// Squared speed error scaled by v0 squared: 0 at the target speed and -1 at rest;
        		// with v0 1.0, a speed of 0.5 and a height of 0.5, the reward is 0.6-0.25=0.35.
        		rw_vel = -(v0-cpg.gethipxdot())*(v0-cpg.gethipxdot()) /(v0*v0);
        		return rw_height+rw_vel;
		}
		// negative for fail
		else if(flag==1){ rw = -1.0;}
		// positive for success
		if(flag==2){ rw = 1.0;}

		return rw;
	}

	/**
	 * Called at the start of each one_trial, before the counters are reset.
	 */
	abstract void initialize();

	/**
	 * Called once for each step while standing, and once for each extra step after a fall.
	 */
	abstract void iteration();
	abstract void print_status(int verbose);
	abstract void writeV(String outputfilename);
	abstract void writeCoef(String outputfilename);
	abstract void readCoef(String inputfilename,int loadmode);

	// シグモイド関数
	double sigmoid(double x){ return 2.0*Math.atan(Math.PI*x/2.0)/Math.PI; }

	double get_reward_sum(){ return reward_sum; }
	boolean getenableLearning(){ return enableLearning; }
	void setenableLearning(){ enableLearning = true; }
	void setdisableLearning(){ enableLearning = false; }
	double getkappa_mu(){return kappa_mu; }
	void setkappa_mu(double k) { kappa_mu = k; }
	/**
	 * Only stores the angle; setslope_angle_immediate below also passes it to the model at once.
	 */
	void setslope_angle(double val){ slope_angle = val; }
	void setslope_angle_immediate(double val){
		slope_angle = val;
		cpg.setslope_angle(slope_angle);
	}
	void setslope_randomize(){ slope_randomize = true; }
	void unsetslope_randomize(){ slope_randomize = false; }
	void set_limit_val(double val){ limit_val = val; }

	// Accessor Method for CPG
	double gett(){ return cpg.gett_model(); } 
	double getCPGr(){return cpg.getCPGr(); }
	double getCPGl(){return cpg.getCPGl(); }
	double getX(int target){ return cpg.getX(target); }
	void setX(int target,double val){ cpg.setX(target,val); }
	double getXdot(int target){ return cpg.getXdot(target); }
	void setXdot(int target,double val){ cpg.setXdot(target,val); }
	double getM(){ return cpg.getM(); }    
	double getm1() { return cpg.getm1(); }
	double getm2() { return cpg.getm2(); }
	double getI1(){ return cpg.getI1(); }
	double getI2() { return cpg.getI2(); }
	double getl1() { return cpg.getl1(); }
	double getl2() { return cpg.getl2(); }
	double getb1() { return cpg.getb1(); }
	double getb2() { return cpg.getb2(); }
	double getbk() { return cpg.getbk(); }
	double getbg() { return cpg.getbg(); }
	double getkk() { return cpg.getkk(); }
	double getkg() { return cpg.getkg(); }
	void setM(double val){ cpg.setM(val); }
	void setm1(double val){ cpg.setm1(val); }
	void setm2(double val) { cpg.setm2(val); }
	void setl1(double val) { cpg.setl1(val); }
	void setl2(double val) { cpg.setl2(val); }
	void setb1(double val) { cpg.setb1(val); }
	void setb2(double val) { cpg.setb2(val); }
	void setbk(double val) { cpg.setbk(val); }
	void setbg(double val) { cpg.setbg(val); }
	void setkk(double val) { cpg.setkk(val); }
	void setkg(double val) { cpg.setkg(val); }
	double gethipx(){ return cpg.gethipx(); }
	double gethipy() { return cpg.gethipy(); }
	double gethipxdot() { return cpg.gethipxdot(); }
	double gethipydot() { return cpg.gethipydot(); }
	double getkneerx() { return cpg.getkneerx(); }
	double getkneery() { return cpg.getkneery(); }
	double getkneelx() { return cpg.getkneelx(); }
	double getkneely() { return cpg.getkneely(); }
	double getfootrx() { return cpg.getfootrx(); }
	double getfootry() { return cpg.getfootry(); }
	double getfootlx() { return cpg.getfootlx(); }
	double getfootly() { return cpg.getfootly(); }
	double getTrqhipr() { return cpg.getTrqhipr(); }
	double getTrqhipl() { return cpg.getTrqhipl(); }
	double getTrqkneer() { return cpg.getTrqkneer(); }
	double getTrqkneel() { return cpg.getTrqkneel(); }
	double getTrqfootr() { return cpg.getTrqfootr(); }
	double getTrqfootl() { return cpg.getTrqfootl(); }
	void setTrqhipr(double val) { cpg.setTrqhipr(val); }
	void setTrqhipl(double val) { cpg.setTrqhipl(val); }
	void setTrqkneer(double val) { cpg.setTrqkneer(val); }
	void setTrqkneel(double val) { cpg.setTrqkneel(val); }
	void setTrqfootr(double val) { cpg.setTrqfootr(val); }
	void setTrqfootl(double val) { cpg.setTrqfootl(val); }
	void setAngleHipR(double val) { cpg.setAngleHipR(val); }
	void setAngleKneeR(double val) { cpg.setAngleKneeR(val); }
	void setAngleHipL(double val) { cpg.setAngleHipL(val); }
	void setAngleKneeL(double val) { cpg.setAngleKneeL(val); }
	double getAngleHipR() { return cpg.getAngleHipR(); }
	double getAngleKneeR() { return cpg.getAngleKneeR(); }
	double getAngleHipL() { return cpg.getAngleHipL(); }
	double getAngleKneeL() { return cpg.getAngleKneeL(); }
	double getOmegaHipR() { return cpg.getOmegaHipR(); }
	double getOmegaKneeR() { return cpg.getOmegaKneeR(); }
	double getOmegaHipL() { return cpg.getOmegaHipL(); }
	double getOmegaKneeL() { return cpg.getOmegaKneeL(); }
	double getAngleHipR_d() { return cpg.getAngleHipR_d(); }
	double getAngleKneeR_d() { return cpg.getAngleKneeR_d(); }
	double getAngleHipL_d() { return cpg.getAngleHipL_d(); }
	double getAngleKneeL_d() { return cpg.getAngleKneeL_d(); }
	boolean Fell(){ return cpg.Fell(); }
	/**
	 * Same result as Fell.
	 */
	boolean Falled(){ return Fell(); }
	void initialize_model(){ cpg.initialize_model(); }
	void initialize_model(double alphal, double alphar, double v) { cpg.initialize_model(alphal,alphar,v); }
	void setServoMode() { cpg.setServoMode(); }
	void setTorqueMode() { cpg.setTorqueMode(); }
	void setKp(double val){ cpg.setKp(val); }
	void setKd(double val){ cpg.setKd(val); }
	double getKp(){ return cpg.getKp(); }
	double getKd(){ return cpg.getKd(); }
	void setAngleKneeRAuto(){ cpg.setAngleKneeRAuto(); }
	void setAngleKneeLAuto(){ cpg.setAngleKneeLAuto(); }
	void setkneeMax(double val){ cpg.setkneeMax(val); }
	void sethipRate(double val){ cpg.sethipRate(val); }

    void setUseAnkle(){ cpg.setUseAnkle(); }
    void unsetUseAnkle(){cpg.unsetUseAnkle(); }
    void setthreshold(double val){cpg.setthreshold(val); }

    double getthreshold(){return cpg.getthreshold(); }
	  

	/**
	 * Ground height at x from the model; reward uses it to measure hip height above the ground.
	 */
	double terrain(double x) { return cpg.terrain(x); }
                                                                                             
	// 正規分布乱数
	public double gausRand(){
		// Polar method for a standard normal sample: a point is drawn uniformly in the square
		// (-1,1)², redrawn until it lies strictly inside the unit circle and is not the origin,
		// then a coordinate is scaled by sqrt(-2 ln s / s).
		double r = 0;
		int back_use = 0;
		if( back_use==0 ){
			double v1, v2, s;
			do{
				v1 = 2 * Math.random() - 1;   //   -1.0 ~ 1.0 で一様乱数を作る
				v2 = 2 * Math.random() - 1;   //   -1.0 ~ 1.0 で一様乱数を作る
				s = v1 * v1 + v2 * v2;
			} while (s >= 1 || s == 0);
			s = Math.sqrt( (-2 * Math.log(s)) / s );
			r = v1 * s;
			back_use = 1;
			// Each call draws a new pair and returns v2 scaled, which follows the standard normal
			// distribution.
			return v2 * s;
		}
		else{
			back_use = 0;
			return r;
		}
	}                                                                                             
}
