//
// BipedalCPG クラス: 二足歩行のCPGモデルのベースクラス
//

class BipedalCPG{
	
	/**
	 * Count of robot-model steps run per CPG step, rounded to nearest: with dt_cpg=0.0015 and
	 * dt_model=0.00005 the ratio is 30, plus 0.5 gives 30.5, truncated to 30.
	 */
	int Niteration; // 連続時間モデルの1出力時刻あたりの繰り返し回数
	/**
	 * M_PIhalf is 90 degrees in radians and is the clamp limit for hip angles; M_PIrate converts
	 * degrees to radians.
	 */
	double M_PIhalf, M_PIrate; 
	/**
	 * kneeMax is in degrees and hipRate gives degrees per unit of CPG output, both turned into
	 * radians through M_PIrate; CPGrbak/CPGlbak keep the previous step's outputs so the knee logic
	 * can tell whether an output is rising; threshold is compared with hipRate times the CPG
	 * output.
	 */
	double kneeMax, hipRate, CPGrbak, CPGlbak, threshold; // 膝関節・股関節の動作に関する変数
	BipedalFull bpf;  // 二足歩行モデルのインスタンス
	/**
	 * The base constructor never assigns osc, so it stays null until a subclass constructor
	 * creates it; nearly every method here reads it.
	 */
	DynamicsCPG osc;  // CPGモデルのインスタンス
	/**
	 * dt_cpg is the CPG step and the time one nextstep call covers; dt_model is the robot
	 * integration step.
	 */
	double dt_model, dt_cpg; // 連続時間モデルと離散時間CPGの時間刻み

	//
	// コンストラクタ
	//
	BipedalCPG(double dt_modelx, double dt_cpgx){
		// 時間刻みの指定
		dt_model=dt_modelx;
		dt_cpg=dt_cpgx;
		// 連続時間モデルの1出力時刻あたりの繰り返し回数
		Niteration= (int)(dt_cpg/dt_model+0.5);

		// 二足歩行のモデル
		bpf=new BipedalFull(dt_model); 
		// 定数の設定
		M_PIhalf=90.0/180.0*Math.PI;
		M_PIrate=Math.PI/180.0;
		
		// 前回の出力
		CPGrbak=0.0; CPGlbak=0.0; 
		
		// 膝関節出力開始する股関節角度
		threshold=0;
	};

	//
	// CPGの初期化(注:このクラスのコンストラクタでは呼ばれない)
	// mode=-1:全変数を初期化, mode=1:立脚局面に初期化, mode=2:遊脚局面に初期化  
	//
	void initialize_cpg(int mode){
		// The oscillator clock is saved and set to zero so the 5.0 time cap in the search loops
		// counts from zero; it is restored at the end.
		double time_in;
		time_in=osc.gett();
		osc.sett(0.0);
		// Mode values other than negative, 1 or 2 leave the oscillator state as it was, apart from
		// the clock save and restore.
		if(mode<0){ // 負の値 -> 全変数を初期化
			osc.initialize_x();
			osc.voidloop(0.10);
		}
		else if(mode==1){ // 立脚期に(CPGr<0, CPGl>0)
			double CPG;
			CPG=getCPGr();
			// CPG holds the previous step's output, so the loop stops just after CPGr crosses zero
			// upward (previous below 0, current above 0), or when the clock reaches 5.0. On entry
			// both reads are the same value, so at least one step is always taken.
			while(osc.gett()<5.0 &&! ((CPG<0.0) && (getCPGr()>0.0) )){
				CPG=getCPGr(); 
				osc.nextstep(); osc.nextcopy();
			}
		}
		else if(mode==2){ // 遊脚期に(CPGl<0, CPGr>0)
			double CPG;
			CPG=getCPGl();
			// Same zero-crossing search as mode 1, but on CPGl.
			while(osc.gett()<5.0 &&! ((CPG<0.0) && (getCPGl()>0.0) )){
				CPG=getCPGl();
				osc.nextstep(); osc.nextcopy();
			}
		}
		// Restores the clock so the search steps do not change the time the caller sees.
		osc.sett(time_in);
	}

	//
	// 離散時間CPGモデルと連続時間ロボットモデルの同時時間発展(呼び出し1回あたりdt_cpg時間進む) 
	//
	void nextstep(){
		// ロボットモデルの股関節角度・トルクの計算
		bpf.setAngleHipR(roundoff_hipangle(M_PIrate*hipRate*getCPGr()));
		// The knee is set right after its hip and before CPGrbak is overwritten, because
		// setAngleKneeRAuto compares the current output with the previous step's value held in
		// CPGrbak.
		setAngleKneeRAuto(); // 膝関節の設定
		// Hip command in degrees is hipRate times the CPG output, converted to radians and
		// clamped: hipRate 15 and CPGl 2 give 30 degrees, about 0.524 rad; CPGl 8 gives 120
		// degrees, clamped to pi/2.
		bpf.setAngleHipL(roundoff_hipangle(M_PIrate*hipRate*getCPGl()));
		setAngleKneeLAuto();
		// CPGモデルの出力変化率の計算に用いるデータの保存
		CPGrbak=getCPGr(); CPGlbak=getCPGl(); 
	
		// ロボットモデルの時間発展
		int i;
		// The robot advances Niteration substeps, roughly dt_cpg of time, while the joint targets
		// set above stay fixed.
		for(i=0; i<Niteration; i++){
			bpf.nextstep();
			bpf.nextcopy();
		}
		// CPGモデルの時間発展
		osc.nextstep();
		// The CPG advances only after the robot, so this call's targets come from the CPG output
		// before this step.
		osc.nextcopy();
	}

	//
	// 膝関節の自動設定: 大腿が後の極値を通過してから膝関節角度をkneeMaxに保つ
	//
	void setAngleKneeRAuto(){
		// The knee bends to kneeMax only while the output rises compared with the previous step
		// and the unclamped hip command exceeds threshold; otherwise it is held at 0. For example,
		// hipRate 15, threshold 5 and a rising CPGr of 0.5 give 7.5 > 5, so the knee is set to 55
		// degrees, about 0.96 rad.
		if (getCPGr() > CPGrbak && hipRate*getCPGr()>threshold)
			bpf.setAngleKneeR(M_PIrate*kneeMax);
		else
			bpf.setAngleKneeR(0.0);
	}

	/**
	 * Left-leg copy of the rule above, using CPGl and CPGlbak.
	 */
	void setAngleKneeLAuto(){
		if (getCPGl() > CPGlbak && hipRate*getCPGl()>threshold)
			bpf.setAngleKneeL(M_PIrate*kneeMax);
		else
			bpf.setAngleKneeL(0.0);
	}

	//
	// 定数の指定
	//
 	void setkneeMax(double a){ kneeMax=a; }
 	/**
 	 * hipRate scales both the hip command and the knee threshold test.
 	 */
 	void sethipRate(double b){ hipRate=b; }
	/**
	 * threshold is in the same degree units as hipRate times the CPG output, before clamping.
	 */
	void setthreshold(double c){ threshold=c;}
	double getthreshold(){ return threshold; }

	//
	// CPGモデルの出力利用上の角度制限
	// それより広い角度指定をしても最大値・最小値(±90度)に丸める
	//
	double roundoff_hipangle(double angle) {     
		// Limits the angle to [-pi/2, pi/2]; values inside the range pass through unchanged.
		if (angle > M_PIhalf) 
			return M_PIhalf;
		else if (angle < -M_PIhalf) 
			return -M_PIhalf;
		else 
			return angle;
	}

	//
	// Oscillator関連
	//
	double gett(){ return osc.gett(); }
	/**
	 * These read osc directly, so osc must be set first.
	 */
	double getCPGr(){ return osc.getCPGr(); }
	double getCPGl(){ return osc.getCPGl(); }
	void voidloop(double time_set){ osc.voidloop(time_set); }

	//
	// 二足歩行モデル関連
	//
	double getX(int i){ return bpf.getX(i); }
	/**
	 * From here to the end of the class, each method forwards to bpf with no conversion.
	 */
	void setX(int i, double x){ bpf.setX(i,x); };
	double getXdot(int i){ return bpf.getXdot(i); }
	void setXdot(int i, double xdot){ bpf.setXdot(i,xdot); };
	double getM(){ return bpf.getM(); }
	double getm1(){ return bpf.getm1(); }
	double getm2(){ return bpf.getm2(); }
	double getI1(){ return bpf.getI1(); }
	double getI2(){ return bpf.getI2(); }
	double getl1(){ return bpf.getl1(); }
	double getl2(){ return bpf.getl2(); }
	double getb1(){ return bpf.getb1(); }
	double getb2(){ return bpf.getb2(); }
	double getbk(){ return bpf.getbk(); }
	double getbg(){ return bpf.getbg(); }
	double getkk(){ return bpf.getkk(); }
	double getkg(){ return bpf.getkg(); }
	void setM(double M){ bpf.setM(M); }
	void setm1(double m1){ bpf.setm1(m1); }
	void setm2(double m2){ bpf.setm2(m2); }
	void setl1(double l1){ bpf.setl1(l1); }
	void setl2(double l2){ bpf.setl2(l2); }
	void setb1(double b1){ bpf.setb1(b1); }
	void setb2(double b2){ bpf.setb2(b2); }
	void setbk(double bk){ bpf.setbk(bk); }
	void setbg(double bg){ bpf.setbg(bg); }
	void setkk(double kk){ bpf.setkk(kk); }
	void setkg(double kg){ bpf.setkg(kg); }
	double gethipx(){ return bpf.gethipx(); }
	double gethipy(){ return bpf.gethipy(); }
	double gethipxdot(){ return bpf.gethipxdot(); }
	double gethipydot(){ return bpf.gethipydot(); }
	double getkneerx(){ return bpf.getkneerx(); }
	double getkneery(){ return bpf.getkneery(); }
	double getkneelx(){ return bpf.getkneelx(); }
	double getkneely(){ return bpf.getkneely(); }
	double getfootrx(){ return bpf.getfootrx(); }
	double getfootry(){ return bpf.getfootry(); }
	double getfootlx(){ return bpf.getfootlx(); }
	double getfootly(){ return bpf.getfootly(); }
	double getTrqhipr(){ return bpf.getTrqhipr(); }
	double getTrqhipl(){ return bpf.getTrqhipl(); }
	double getTrqkneer(){ return bpf.getTrqkneer(); }
	double getTrqkneel(){ return bpf.getTrqkneel(); }
	double getTrqfootr(){ return bpf.getTrqfootr(); }
	double getTrqfootl(){ return bpf.getTrqfootl(); }
	void setTrqhipr(double torque){ bpf.setTrqhipr(torque); }
	void setTrqhipl(double torque){ bpf.setTrqhipl(torque); }
	void setTrqkneer(double torque){ bpf.setTrqkneer(torque); }
	void setTrqkneel(double torque){ bpf.setTrqkneel(torque); }
	void setTrqfootr(double torque){ bpf.setTrqfootr(torque); }
	void setTrqfootl(double torque){ bpf.setTrqfootl(torque); }
	void setAngleHipR(double angle){ bpf.setAngleHipR(angle); }
	void setAngleKneeR(double angle){ bpf.setAngleKneeR(angle); }
	void setAngleHipL(double angle){ bpf.setAngleHipL(angle); }
	void setAngleKneeL(double angle){ bpf.setAngleKneeL(angle); }
	double getAngleHipR(){ return bpf.getAngleHipR(); }
	double getAngleKneeR(){ return bpf.getAngleKneeR(); }
	double getAngleHipL(){ return bpf.getAngleHipL(); }
	double getAngleKneeL(){ return bpf.getAngleKneeL(); }
	double getOmegaHipR(){ return bpf.getOmegaHipR(); }
	double getOmegaKneeR(){ return bpf.getOmegaKneeR(); }
	double getOmegaHipL(){ return bpf.getOmegaHipL(); }
	double getOmegaKneeL(){ return bpf.getOmegaKneeL(); }
	double getAngleHipR_d(){ return bpf.getAngleHipR_d(); }
	double getAngleKneeR_d(){ return bpf.getAngleKneeR_d(); }
	double getAngleHipL_d(){ return bpf.getAngleHipL_d(); }
	double getAngleKneeL_d(){ return bpf.getAngleKneeL_d(); }
	boolean Fell(){ return bpf.Fell(); }
	/**
	 * Falled gives the same result as Fell.
	 */
	boolean Falled(){ return Fell(); }
	/**
	 * Resets only the robot model; the oscillator state and CPGrbak/CPGlbak are left as they are.
	 */
	void initialize_model(){ bpf.initialize(); }
	void initialize_model(double alphal, double alphar, double v){ 
		bpf.initialize(alphal,alphar,v); 
	}
	double gett_model(){ return bpf.gett(); }
	/**
	 * Servo and torque modes are chosen on bpf; initialize in the subclasses selects servo mode.
	 */
	void setServoMode(){ bpf.setServoMode(); }
	void setTorqueMode(){ bpf.setTorqueMode(); }
	void setKp(double Kp_set){ bpf.setKp(Kp_set); }
	void setKd(double Kd_set){ bpf.setKd(Kd_set); }
	double getKp(){ return bpf.getKp(); }
	double getKd(){ return bpf.getKd(); }
	void setUseAnkle(){ bpf.setUseAnkle(); }
	void unsetUseAnkle(){ bpf.unsetUseAnkle(); }
	void setslope_angle(double x){ bpf.setslope_angle(x); }
	double terrain(double x){ return bpf.terrain(x); }
}
