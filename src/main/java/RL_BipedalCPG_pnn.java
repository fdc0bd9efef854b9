/*
 * An actor-critic learner drives a walking model held in cpg, which it builds as a BipedalCPG_pnn.
 * A critic (V_crit) is fed the mean angle and mean speed of the two hips. One actor net (mu_act)
 * is evaluated once on the right hip's state and once on the left hip's state, giving two noisy
 * outputs that go to the model as setgext1 and setgext2. Each call of iteration computes a TD
 * error, updates critic weights, actor weights and w_sig through eligibility traces, then advances
 * the model one step. initialize must run before a trial's first iteration, because it resets Vold
 * and the traces. writeCoef and readCoef share one text format, and main runs the trials and
 * writes the results.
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

class RL_BipedalCPG_pnn extends RL_BipedalCPG {
    /**
     * Grid sizes and time steps go to the superclass. The rest fixes value ranges, learning rates
     * and trace time constants, then sizes the nets and traces. The critic covers angles in ±0.8
     * and speeds in ±6, while the actor covers ±1 and ±8. The actor starts with weights in [-0.1,
     * 0.0], and the critic is set up with initw(0,0).
     */
    RL_BipedalCPG_pnn(int N, double re,double ri,double D,double gee,double bias,double epsiII,
                      int nc1, int nc2, int na1, int na2, double dt_model,double dt_cpg) {
        super(nc1,nc2,na1,na2,dt_model,dt_cpg);


        cpg=new BipedalCPG_pnn(N,re,ri,D,gee,bias, epsiII,dt_model,dt_cpg);





        slope_randomize=true;




        cpg.voidloop(5.0);

        reward_flag=0;
        t=0;

        v0=1.3;

        thetamax=1;
        thetamin=-1;
        omegamax=8.0;
        omegamin=-omegamax;

        double thetacritmax=0.8;
        double thetacritmin=-0.8;
        double omegacritmax=6.0;
        double omegacritmin=-omegacritmax;

        act_initw_min=-0.1;
        act_initw_max=0.0;

        limit_val=1.0;

        tau=1.0;
        kappa_crit=0.1;
        alpha=10.0;

        kappa_mu=1.0;
        kappa_sig=0.1;
        beta_mu=20.0;
        beta_sig=20.0;


        // One weight and one trace per grid cell, so a 17 by 17 grid gives 289 of each.
        nV_crit=ntheta_crit*nomega_crit;
        eV_crit =new double[nV_crit];
        for (int i=0;i<nV_crit;i++) eV_crit[i]=0;
        V_crit = new NGnet(2);
        V_crit.setParam(0,thetacritmin,thetacritmax,ntheta_crit);
        V_crit.setParam(1,omegacritmin,omegacritmax,nomega_crit);
        V_crit.initw(0,0);


        // A single actor output serves both legs, so the same mu_act, w_sig and sig are used for
        // right and left.
        this.d_act=1;
        u=new double[d_act];
        mu=new double[d_act];
        sig=new double[d_act];

        u_left=new double[d_act];
        mu_left=new double[d_act];

        umax=new double[d_act];

        u_bias=new double[d_act];

        // u is umax times a sigmoid, so it lies in (0, 2). With the bias of 7.0 that main passes,
        // each gext input lies in (7, 9).
        umax[0]=2.0;


        u_bias[0] = bias;

        nmu_act=ntheta_act*nomega_act;
        emu_act =new double[d_act][nmu_act];
        emu_act_new =new double[d_act][nmu_act];

        w_sig =new double[d_act];
        esig_act =new double[d_act];
        esig_act_new =new double[d_act];

        for (int i=0;i<d_act;i++){
            for (int j=0;j<nmu_act;j++){
                emu_act[i][j]=0.0;
            }
            esig_act[i]=0;
            w_sig[i]=0.0;
        }

        mu_act=new NGnet[d_act];
        for (int i=0;i<d_act;i++){
            this.mu_act[i]=new NGnet(2);
            mu_act[i].setParam(0,thetamin,thetamax,ntheta_act);
            mu_act[i].setParam(1,omegamin,omegamax,nomega_act);
            mu_act[i].initw(act_initw_min,act_initw_max);
        }

        TD=0;
        enableLearning = true;

    }

    /**
     * Called at the start of each trial. It sets the slope and the starting pose, then re-primes
     * the critic's previous value and clears all traces so that no credit carries over from the
     * last trial.
     */
    void initialize(){

        double slope_angle_cur;
        if(slope_randomize){
            // When randomized, the slope is drawn uniformly from [0, slope_angle). slope_angle
            // itself is kept unchanged for later trials.
            slope_angle_cur=this.slope_angle*Math.random();
        }
        else{
            slope_angle_cur=this.slope_angle;
        }
        cpg.setslope_angle(slope_angle_cur);

        // A coin flip picks which leg starts forward. The hip angles are pi/2 ∓ (pi/10 plus jitter
        // in ±pi/200), and the starting hip speed v falls in [1.2, 1.4). initialize_cpg gets 2 or 1
        // to match the side.
        if (Math.random()<0.5){
            double alpha1left=Math.PI/2-(Math.PI/10+Math.PI/100*(Math.random()-0.5));
            double alpha1right=Math.PI/2+(Math.PI/10+Math.PI/100*(Math.random()-0.5));
            double v=1.2+0.2*Math.random();
            cpg.initialize_model(alpha1left,alpha1right,v);
            cpg.initialize_cpg(2);
        }
        else{
            double alpha1left=Math.PI/2+(Math.PI/10+Math.PI/100*(Math.random()-0.5));
            double alpha1right=Math.PI/2-(Math.PI/10+Math.PI/100*(Math.random()-0.5));
            double v=1.2+0.2*Math.random();
            cpg.initialize_model(alpha1left,alpha1right,v);
            cpg.initialize_cpg(1);
        }


        reward_flag=0;
        // Vold must come from the fresh starting state. Otherwise the first TD's (V-Vold)/dt term
        // would use the previous trial's final value and give a large spurious spike.
        V_crit.setX(0,(cpg.getAngleHipR()+cpg.getAngleHipL())/2);
        V_crit.setX(1,(cpg.getOmegaHipR()+cpg.getOmegaHipL())/2);
        Vold=V_crit.getVal();
        for (int i=0;i<nV_crit;i++){ eV_crit[i]=0.0; }
        for (int i=0;i<d_act;i++){
            for (int j=0;j<nmu_act;j++){
                emu_act[i][j]=0.0;
            }
            esig_act[i]=0;
        }

    }

    /**
     * Runs one control step in a fixed order: TD and critic update, actor output for the right
     * hip, actor output for the left hip, model inputs, actor weight update, then model step. The
     * traces emu_act and esig_act are read for the weight update before being replaced by the
     * *_new buffers. This is why the new traces go to separate arrays.
     */
    void iteration(){
        double V;

        {
            if(enableLearning){
                V_crit.setX(0,(cpg.getAngleHipR()+cpg.getAngleHipL())/2);
                V_crit.setX(1,(cpg.getOmegaHipR()+cpg.getOmegaHipL())/2);
                V=V_crit.getVal();
                // Continuous-time TD error: reward, minus V/tau, plus the time derivative of V.
                // For example, with reward 0, V=0.50, Vold=0.49, tau=1 and dt=0.001, TD = 0 - 0.5
                // + 10 = 9.5.
                TD=reward(reward_flag)-V/tau+((V)-(Vold))/dt;
                Vold=V;
            }

            if(enableLearning){
                for(int i=0;i<nV_crit;i++){
                    // The weight step uses the trace as it stood before this step, and the trace
                    // is advanced afterwards. The trace decays with time constant kappa_crit and
                    // gathers basis value i.
                    V_crit.setw(i,V_crit.getw(i)+alpha*TD*(eV_crit[i])*dt);
                    eV_crit[i]+=(-eV_crit[i]/kappa_crit+V_crit.getBaseVal(i))*dt;
                }
            }

        }



        {
            for (int i=0;i<d_act;i++){
                // The logistic of w_sig keeps sig in (0, 1). With w_sig starting at 0, sig begins
                // at 0.5.
                sig[i]=1.0/(1.0+Math.exp(-w_sig[i]));
            }

            for (int i=0;i<d_act;i++) {
                mu_act[i].setX(0,cpg.getAngleHipR());
                mu_act[i].setX(1,cpg.getOmegaHipR());
                mu[i]=mu_act[i].getVal();

                // With learning off the noise is zeroed, so the output is the deterministic
                // umax*sigmoid(mu). With mu=0 and umax=2, that gives u=1.0.
                double gausRnd=gausRand();

                if(!enableLearning) gausRnd=0;
                u[i]=umax[i]*sigmoid(mu[i]+sig[i]*gausRnd);
            }

            if(enableLearning){
                for (int i=0;i<d_act;i++) {
                    for (int j=0;j<nmu_act;j++){
                        // The gradient term is the gap between the normalized output u/umax, which
                        // lies in (0, 1), and mu, times basis value j.
                        double dmu_act=(1.0*u[i]/umax[i]-mu[i])*mu_act[i].getBaseVal(j);
                        // The right-leg pass builds the new trace from the old one, including the
                        // decay by kappa_mu. The left-leg pass must run afterwards, because it
                        // only adds to this value.
                        emu_act_new[i][j]=emu_act[i][j] + (-emu_act[i][j]/kappa_mu + dmu_act)*dt;
                    }

                    // The sigma gradient is the squared gap minus sig squared, scaled by (1-sig).
                    // It is zero when the squared gap equals sig squared.
                    double dsig_act=( (1.0*u[i]/umax[i]-mu[i])*(1.0*u[i]/umax[i]-mu[i]) -sig[i]*sig[i] )*(1-sig[i]);
                    esig_act_new[i]=esig_act[i] + (-esig_act[i]/ kappa_sig + dsig_act)*dt;
                }
            }

        }



        {
            for (int i=0;i<d_act;i++) {
                mu_act[i].setX(0,cpg.getAngleHipL());
                mu_act[i].setX(1,cpg.getOmegaHipL());
                mu_left[i]=mu_act[i].getVal();

                double gausRnd=gausRand();

                if(!enableLearning) gausRnd=0;
                u_left[i]=umax[i]*sigmoid(mu_left[i]+sig[i]*gausRnd);
            }

            if(enableLearning){
                for (int i=0;i<d_act;i++) {
                    for (int j=0;j<nmu_act;j++){
                        double dmu_act=(1.0*u_left[i]/umax[i]-mu_left[i])*mu_act[i].getBaseVal(j);
                        // Adds the left leg's term with no second decay, so each trace decays once
                        // per step while both legs contribute.
                        emu_act_new[i][j]+=dmu_act*dt;
                    }
                    double dsig_act=( (1.0*u_left[i]/umax[i]-mu_left[i])*(1.0*u_left[i]/umax[i]-mu_left[i]) -sig[i]*sig[i] )*(1-sig[i]);
                    esig_act_new[i]+=dsig_act*dt;
                }
            }

        }



        ((BipedalCPG_pnn)cpg).setgext1(u[0]+u_bias[0]);
        ((BipedalCPG_pnn)cpg).setgext2(u_left[0]+u_bias[0]);

        {
            double dr_mu=0;

            if(enableLearning){

                for(int i=0;i<d_act;i++){
                    for (int j=0;j<nmu_act;j++){
                        // The step uses the old trace emu_act. The result is clamped to
                        // [-limit_val, limit_val], so with limit 1.0 a value of 1.03 becomes 1.0.
                        // w_sig below has no clamp.
                        double w_mu=mu_act[i].getw(j)+beta_mu*TD*emu_act[i][j]*dt;

                        if (w_mu>limit_val) {w_mu=limit_val;} else if(w_mu<-limit_val) {w_mu=-limit_val;}
                        mu_act[i].setw(j,w_mu);
                    }

                    w_sig[i]+=beta_sig*TD* esig_act[i]*dt;
                }

                // The traces are copied only after the weight update. Doing it earlier would make
                // this step's weights use this step's traces.
                for (int i=0;i<d_act;i++){
                    for (int j=0;j<nmu_act;j++){
                        emu_act[i][j]=emu_act_new[i][j];
                    }
                    esig_act[i]=esig_act_new[i];
                }
            }

        }

        // Advances the model after both gext inputs are set, so the new inputs act on this step.
        cpg.nextstep();
    }

    /**
     * count rises on every call, whatever the mode. Mode 0 prints a time-series line on every
     * 100th call. Mode 1 prints the five joint points on every 200th call.
     */
    void print_status(int mode){
        if (mode==0){

            if(count%100==0){
                System.out.print ( cpg.gett()+" "+ reward(reward_flag) +" "+
                        (cpg.gethipx())+" "+ (cpg.gethipy())+" "
                        +(cpg.gethipxdot())+" "+ (cpg.gethipydot())+" "+
                        (cpg.getAngleHipR())+" "+ (cpg.getAngleHipL())+" "+
                        (cpg.getAngleHipR_d())+" "+ (cpg.getAngleKneeR_d())+" "+
                        (cpg.getAngleHipL_d())+" "+ (cpg.getAngleKneeL_d())+" "+

                        mu[0]+" "+sig[0]+" "+u[0]+" "+
                        mu_left[0]+" "+sig[0]+" "+u_left[0]+" "+
                        ((BipedalCPG_pnn)cpg).getD1()+" "+((BipedalCPG_pnn)cpg).getD2()+ "\n");
            }

        }
        else if (mode==1){


            if(count%200==0){

                // The points come in order left foot, left knee, hip, right knee, right foot, one
                // pair per line. A blank line ends each frame.
                System.out.print ( (cpg.getfootlx())+" "+ (cpg.getfootly())+"\n");
                System.out.print ( (cpg.getkneelx())+" "+ (cpg.getkneely())+"\n");
                System.out.print ( (cpg.gethipx())+" "+ (cpg.gethipy())+"\n");
                System.out.print ( (cpg.getkneerx())+" "+ (cpg.getkneery())+"\n");
                System.out.print ( (cpg.getfootrx())+" "+ (cpg.getfootry())+"\n");
                System.out.print ( "\n");

            }

        }
        count++;
    }

    /**
     * Writes a grid of (theta, omega, critic value, actor value) rows, with a blank line after
     * each theta row. The critic gets half of each grid value, while the actor gets the full
     * value. Steps are one fortieth of each range, e.g. 0.05 in theta for [-1, 1].
     */
    void writeV(String filename){
        try{

            FileOutputStream fos = new FileOutputStream(filename);

            OutputStreamWriter osw = new OutputStreamWriter(fos);

            BufferedWriter bw = new BufferedWriter(osw);

            double dtheta=(thetamax-thetamin)/40;
            double domega=(omegamax-omegamin)/40;
            for (double theta=thetamin;theta<thetamax;theta+=dtheta){
                for (double omega=omegamin;omega<omegamax;omega+=domega){
                    V_crit.setX(0,theta/2);
                    V_crit.setX(1,omega/2);
                    for (int i=0;i<d_act;i++){
                        mu_act[i].setX(0,theta);
                        mu_act[i].setX(1,omega);
                    }
                    bw.write(theta+" "+omega+" "+V_crit.getVal()+" "+mu_act[0].getVal()+"\n");
                }
                bw.write("\n");
            }


            bw.close();
            osw.close();
            fos.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Writes a "#ntheta nomega" header and then the critic weights, one per line. A second header
     * follows with the actor weights, net by net. A bare "#" then precedes the w_sig values.
     * readCoef expects exactly this layout.
     */
    void writeCoef(String filename){
        try{

            FileOutputStream fos = new FileOutputStream(filename);

            OutputStreamWriter osw = new OutputStreamWriter(fos);

            BufferedWriter bw = new BufferedWriter(osw);

            bw.write("#"+ntheta_crit+" "+nomega_crit+"\n");
            for (int j=0;j<nV_crit;j++){
                bw.write(V_crit.getw(j)+"\n");
            }
            bw.write("#"+ntheta_act+" "+nomega_act+"\n");
            for (int i=0;i<d_act;i++){
                for (int j=0;j<nmu_act;j++){
                    bw.write(mu_act[i].getw(j)+"\n");
                }
            }
            bw.write("#\n");

            for (int i=0;i<d_act;i++){
                bw.write(w_sig[i]+"\n");
            }


            bw.close();
            osw.close();
            fos.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * nlabel counts '#' lines to tell which section a value belongs to. i is reset at each header
     * and indexes the values inside that section. If isJar is 0 the name is a file path; otherwise
     * it is looked up as a classpath resource.
     */
    void readCoef(String filename,int isJar){
        int nlabel = 0;
        int iini=0;
        int jold=0;
        int i=0;
        int j;

        try {

            InputStream fis;
            if(0==isJar){
                fis  = new FileInputStream(filename);
            }
            else{
                fis=getClass().getResourceAsStream(filename);
            }

            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String buf;

            // Closing br closes the file or resource stream too, on every way out of the loop.
            try (br) {
            while((buf = br.readLine()) != null) {


                // Header lines carry grid sizes, except the bare "#" before w_sig, which skips the
                // size check.
                if(buf.charAt(0)=='#'){
                    nlabel++;
                    i=0;
                    if(buf.length()==1) {continue; }

                    buf=buf.substring(1);

                    StringTokenizer st = new StringTokenizer( buf );
                    int ntheta  = Integer.parseInt(st.nextToken());
                    int nomega = Integer.parseInt(st.nextToken());
                    if(nlabel==1){
                        // On a size mismatch the method returns at once. Weights already read from
                        // earlier lines stay changed.
                        if(!(ntheta==ntheta_crit&&nomega==nomega_crit))
                        {
                            System.err.print("not match\n");
                            return;
                        }
                    }
                    else if(nlabel==2){
                        if(!(ntheta==ntheta_act&&nomega==nomega_act))
                        {
                            System.err.print("not match\n");
                            return;
                        }
                    }
                }
                else{
                    if(nlabel==1){
                        V_crit.setw(i++,Double.valueOf(buf));
                    }

                    else if(nlabel==2)
                    {
                        j=i;
                        // Actor values run across nets: index i goes to net i/nmu_act, weight
                        // i%nmu_act. With 289 weights per net, value 290 is net 1, weight 1.
                        mu_act[j/nmu_act].setw(j%nmu_act,Double.valueOf(buf));
                        i++;
                    }
                    else{

                        w_sig[i++]=Double.valueOf(buf);
                    }
                }



            }
            }

        }

        catch(IOException e)
        {
            System.err.println("could not read");

        }

        double max=-100;
        double min=100;
        for (j=0;j<nmu_act;j++){
            if (mu_act[0].getw(j)>max) max=mu_act[0].getw(j);
            if (mu_act[0].getw(j)<min) min=mu_act[0].getw(j);
        }

    }


    /**
     * These accessors cast cpg to BipedalCPG_pnn. The constructor always assigns that type, so the
     * cast holds for objects built here.
     */
    double getJe1(){
        return ((BipedalCPG_pnn)cpg).getJe1();
    }
    double getJi1(){
        return ((BipedalCPG_pnn)cpg).getJi1();
    }
    double getJe2(){
        return ((BipedalCPG_pnn)cpg).getJe2();
    }
    double getJi2(){
        return ((BipedalCPG_pnn)cpg).getJi2();
    }
    void setD1(double D1){
        ((BipedalCPG_pnn)cpg).setD1(D1);
    }
    void setD2(double D2){
        ((BipedalCPG_pnn)cpg).setD2(D2);
    }
    /**
     * iteration overwrites both gext inputs on every step, so values set here last only until its
     * next call.
     */
    void setgext1(double B1){ ((BipedalCPG_pnn)cpg).setgext1(B1); }
    void setgext2(double B2) {  ((BipedalCPG_pnn)cpg).setgext2(B2);}

    double getD1(){
        return ((BipedalCPG_pnn)cpg).getD1();
    }
    double getD2(){
        return ((BipedalCPG_pnn)cpg).getD2();
    }
    double getgext1() { return ((BipedalCPG_pnn)cpg).getgext1();}
    double getgext2() { return ((BipedalCPG_pnn)cpg).getgext2();}
    /**
     * Reads 18 positional arguments plus an optional 19th coefficient file, and builds and
     * configures the learner. It then runs up to tmax trials, logging each trial's reward sum and
     * return value. Finally it saves the value map and the coefficients.
     */
    public static void main(String[] args) 
    {
        RL_BipedalCPG cpg;
        int mode;
        int nc1,nc2,na1,na2;
        int slope_randomize_flag;
        int useAnkle,learning;
        String outfilename="";
        String V_filename ;
        String coef_filename ;
        String coef_read_filename="";
        int tmax;
        double trialtime;

        int isJar=0;

        int success=0;

        // dt goes to the constructor as dt_model and dt_control as dt_cpg, a ratio of 20.
        double dt=5e-5;
        double dt_control=1e-3;


        // Fewer than 18 arguments prints usage and exits with status 1.
        if ( args.length < 18 ) {
            System.err.print
                ( "bipedal_cpg_rl mode Nc1 Nc2 Na1 Na2 "+
                        "kneeMax hipRate kappa_mu limit_val slope_angle slope_randomize useAnkle Learning "+
                        "n TMAX file coeffile outfile (coef_file)\n" );
            System.err.print
            ( "  [mode1] 0: ts, 1: state of robot, 2:# of trials for 10 succeess\n" );
            System.err.print
                ( "\n" );
            System.err.print
                ( "  [typical] java -jar bc_rl_console.jar 0 17 17 17 17 55 2800 1.0 1.0 0 0 0 1 500 5 V.dat coef.dat out.dat > ts.dat\n" );
            System.exit(1);
        }

        int ii=0;
        mode   = Integer.parseInt(args[ii++]);

        nc1 = Integer.parseInt(args[ii++]);
        nc2 = Integer.parseInt(args[ii++]);

        na1 = Integer.parseInt(args[ii++]);
        na2 = Integer.parseInt(args[ii++]);



        double kneeMax = Double.valueOf(args[ii++]);
        double hipRate = Double.valueOf(args[ii++]);

        double kappa_mu = Double.valueOf(args[ii++]);

        double limit_val=Double.valueOf(args[ii++]);


        double slope_angle=Double.valueOf(args[ii++]);

        slope_randomize_flag = Integer.parseInt(args[ii++]);



        useAnkle = Integer.parseInt(args[ii++]);
        learning = Integer.parseInt(args[ii++]);



        tmax = Integer.parseInt(args[ii++]);
        trialtime = Double.valueOf(args[ii++]);


        V_filename = args[ii++];

        coef_filename = args[ii++];


        outfilename = args[ii++];
        if(args.length >= 19) coef_read_filename = args[ii++];




        // The leading fixed numbers go to BipedalCPG_pnn, and the 7.0 in the bias position becomes
        // u_bias[0].
        cpg=new RL_BipedalCPG_pnn(30,-0.025,-0.05,0.00045,4.0,7.0,1.0,nc1,nc2,na1,na2,dt,dt_control);



        cpg.setkneeMax(kneeMax);
        cpg.sethipRate(hipRate);


        cpg.setkappa_mu(kappa_mu);


        cpg.set_limit_val(limit_val);

        cpg.setslope_angle(slope_angle);

        if (slope_randomize_flag==1) cpg.setslope_randomize();
        else cpg.unsetslope_randomize();

        if (useAnkle==1) cpg.setUseAnkle();

        // Any value other than 1 turns learning off, which also zeroes the exploration noise in
        // iteration.
        if (learning!=1) cpg.setdisableLearning();



        // Loading happens before any trial, so learning or replay starts from the stored weights.
        // isJar stays 0 here, so the name is read as a file path.
        if (coef_read_filename.length()!=0) cpg.readCoef(coef_read_filename,isJar);




        try
        {

            FileOutputStream fos = new FileOutputStream(outfilename);

            OutputStreamWriter osw = new OutputStreamWriter(fos);
            BufferedWriter bw = new BufferedWriter(osw);

            for(int i=0; i< tmax  ;i++){

                double r=cpg.one_trial(trialtime,mode);
                bw.write(i+" "+cpg.get_reward_sum()+" "+r+"\n");


                System.err.print(i+" "+cpg.get_reward_sum()+" "+r+"\n");

                if(mode==2){
                    // In mode 2 a trial succeeds when r exceeds 0.9 of trialtime, e.g. 4.5 for 5
                    // seconds. Any failure resets the streak to zero.
                    if(r>0.9*trialtime){
                        success++;
                        System.err.print(success+"-th success"+"\n");

                    }
                    else {
                        success=0;
                        System.err.print("failure"+"\n");
                    }

                    if(success>=10){
                        // Ten successes in a row print the number of trials used and end the loop
                        // early.
                        System.out.print ( (i+1) +"\n");

                        break;
                    }
                }


            }

            bw.close();
            osw.close();
            fos.close();
        }


        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Prints -1 when mode 2 never reached ten successes in a row.
        if (mode==2&&success<10) System.out.print ( "-1"+"\n");

        // Runs after the loop ends, whether by break, by finishing tmax or by a caught exception,
        // so the learned state is always saved.
        cpg.writeV(V_filename);
        cpg.writeCoef(coef_filename);

        return;

    }



}
