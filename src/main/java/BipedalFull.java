//
// BipedalFull: 平面二足歩行ロボットのモデル
// 腰は質点M、大腿(m1,l1)と下腿(m2,l2)は重心が中央にある剛体棒。運動方程式はラグランジュ法による。
// 状態 x[0..5] = q = (腰x, 腰y, 右大腿, 右下腿, 左大腿, 左下腿), x[6..11] = その速度
// 角度は鉛直下向きからの絶対角で、前(+x, 進行方向)が正
//
class BipedalFull extends Dynamics{
  double M, m1, m2, l1, l2;
  double b1, b2, bk, bg, kk, kg;  // 股・膝の粘性, 膝ストッパと地面のばね・ダンパ
  double Kp, Kd;                  // サーボのゲイン(全関節共通)
  double grav=9.8;
  boolean servoMode, useAnkle;
  double slope_angle;
  // 添字 0:右, 1:左
  double[] trqhip=new double[2], trqknee=new double[2], trqfoot=new double[2];  // 作用するトルク
  double[] anglehip_d=new double[2], angleknee_d=new double[2];                  // サーボの目標角
  /**
   * The anchors change only in nextcopy and never inside derivs, so all four Runge-Kutta stages of
   * one step see the same fixed point.
   */
  boolean[] anchored=new boolean[2];   // 接地中の足の接線方向ばねの固定点
  double[] anchorx=new double[2], anchory=new double[2];
  /**
   * Scratch for each derivs call: columns 0..5 hold the mass matrix and column 6 the generalized
   * forces. It is zeroed at the start of derivs because addMass and the force terms only add to
   * it, and solve then overwrites it with row swaps and elimination.
   */
  double[][] A=new double[6][7];       // 質量行列 | 一般化力
  /**
   * Jacobian rows of the point mass being added, as scratch for addMass.
   */
  double[] jx=new double[6], jy=new double[6];

  BipedalFull(double h_){
    super(12,h_);
    M=10.0; m1=2.0; m2=1.0; l1=0.5; l2=0.5;
    b1=10.0; b2=1.0; kk=1000.0; bk=10.0; kg=1.0e5; bg=1000.0;
    Kp=116.0; Kd=10.0;
    servoMode=true;
    useAnkle=false;
    slope_angle=0.0;
    initialize();
  }

  /**
   * Builds the Lagrange equations in A (mass terms, joint torques, ground forces) and solves them,
   * so the result is dq[0..5] = velocities and dq[6..11] = accelerations.
   */
  void derivs(double t_,double[] q,double[] dq){
    for (int i=0;i<6;i++){
      for (int j=0;j<7;j++) A[i][j]=0.0;
      dq[i]=q[i+6];
    }
    // Both indices are -1, so only the hip terms remain: M is added to A[0][0] and A[1][1], and
    // -M*grav to the y force, e.g. -10*9.8 = -98.
    addMass(q,M,-1,0.0,-1,0.0);
    for (int leg=0;leg<2;leg++){
      int th=2+2*leg, sh=3+2*leg;
      // The thigh's centre lies l1/2 along the thigh. The shank's centre lies l1 along the thigh
      // plus l2/2 along the shank. Each rod's own inertia about its centre is added on the
      // diagonal because the angles are absolute.
      addMass(q,m1,th,l1/2.0,-1,0.0);
      addMass(q,m2,th,l1,sh,l2/2.0);
      A[th][th]+=getI1();
      A[sh][sh]+=getI2();

      // 関節トルク: 股は大腿に対地で、膝は大腿と下腿の間に働く
      double bend=q[th]-q[sh], bendv=q[th+6]-q[sh+6];
      // PD servo toward the target angles. In torque mode trqhip and trqknee keep whatever the
      // setters last stored. Example: Kp=116, a target of 0, q=0.1 and no speed give -11.6.
      if (servoMode){
        trqhip[leg]=Kp*(anglehip_d[leg]-q[th])-Kd*q[th+6];
        trqknee[leg]=Kp*(angleknee_d[leg]-bend)-Kd*bendv;
      }
      double knee=trqknee[leg]-b2*bendv;
      // bend < 0 means the shank has swung past the thigh. A stiff spring kk with damper bk pushes
      // it back, and for bend >= 0 the stop does nothing.
      if (bend<0.0) knee+=-kk*bend-bk*bendv;  // 膝の逆曲がりを止める
      double ankle=0.0;

      // 地面反力: 法線方向・接線方向のばね・ダンパ (法線方向は引っ張らない)
      double fx=footx(q,leg), fy=footy(q,leg);
      // A positive depth means the foot is below the ground surface under it.
      double depth=terrain(fx)-fy;
      if (depth>0.0){
        // The foot velocity is the time derivative of footx/footy, e.g. d/dt(l1*sin q) = l1*cos
        // q*dq.
        double vx=q[6]+l1*Math.cos(q[th])*q[th+6]+l2*Math.cos(q[sh])*q[sh+6];
        double vy=q[7]+l1*Math.sin(q[th])*q[th+6]+l2*Math.sin(q[sh])*q[sh+6];
        // The slope counts only beyond x=1, as in terrain. (tx,ty) is the surface tangent and
        // (-ty,tx) the normal; the normal force is clamped at 0 so the ground only pushes.
        double s=(fx>1.0)? slope_angle:0.0;
        double tx=Math.cos(s), ty=Math.sin(s);
        double fn=kg*depth*tx-bg*(-vx*ty+vy*tx);
        if (fn<0.0) fn=0.0;
        double ft=-bg*(vx*tx+vy*ty);
        // While anchored, a tangential spring toward the anchor point holds the foot from sliding,
        // on top of the tangential damping.
        if (anchored[leg]) ft-=kg*((fx-anchorx[leg])*tx+(fy-anchory[leg])*ty);
        double Fx=-fn*ty+ft*tx, Fy=fn*tx+ft*ty;
        A[0][6]+=Fx;
        A[1][6]+=Fy;
        // The foot force becomes generalized forces through J^T F. The foot's Jacobian column for
        // each angle is l*(cos q, sin q), and both hip coordinates take Fx and Fy directly.
        A[th][6]+=l1*(Math.cos(q[th])*Fx+Math.sin(q[th])*Fy);
        A[sh][6]+=l2*(Math.cos(q[sh])*Fx+Math.sin(q[sh])*Fy);
        if (useAnkle){
          // The ankle torque acts only during contact; in servo mode it drives the shank toward
          // vertical (angle 0).
          if (servoMode) trqfoot[leg]=-Kp*q[sh]-Kd*q[sh+6];
          ankle=trqfoot[leg];
        }
      }
      // The hip torque acts between ground and thigh, so only the thigh row takes it. The knee
      // torque is equal and opposite on thigh and shank, and the ankle torque reaches only the
      // shank.
      A[th][6]+=trqhip[leg]-b1*q[th+6]+knee;
      A[sh][6]+=-knee+ankle;
    }
    solve(dq);
  }

  /**
   * Adds a point mass m at hip + r1*(sin q[i1], -cos q[i1]) + r2*(sin q[i2], -cos q[i2]) (an index
   * below 0 leaves its term out): m*J^T*J to the mass matrix, and gravity and the velocity-product
   * terms -m*J^T*c to the generalized forces.
   */
  void addMass(double[] q,double m,int i1,double r1,int i2,double r2){
    // Every point moves one-for-one with the hip, hence jx[0]=jy[1]=1. The second derivatives of
    // r*sin q and -r*cos q give the velocity terms cx = -r*sin*w^2 and cy = +r*cos*w^2. Gravity
    // enters only the y row as -m*grav.
    for (int i=0;i<6;i++){ jx[i]=0.0; jy[i]=0.0; }
    jx[0]=1.0; jy[1]=1.0;
    double cx=0.0, cy=0.0;
    for (int k=0;k<2;k++){
      int i=(k==0)? i1:i2;
      double r=(k==0)? r1:r2;
      if (i<0) continue;
      double c=Math.cos(q[i]), s=Math.sin(q[i]), w2=q[i+6]*q[i+6];
      jx[i]=r*c; jy[i]=r*s;
      cx-=r*s*w2; cy+=r*c*w2;
    }
    for (int i=0;i<6;i++){
      for (int j=0;j<6;j++) A[i][j]+=m*(jx[i]*jx[j]+jy[i]*jy[j]);
      A[i][6]+=-m*jx[i]*cx-m*jy[i]*(grav+cy);
    }
  }

  // ガウスの消去法(部分ピボット選択)で加速度を dq[6..11] に求める
  void solve(double[] dq){
    // Rows are swapped by exchanging array references, so A's row order changes along with its
    // values; A must be rebuilt before the next solve.
    for (int c=0;c<6;c++){
      int p=c;
      for (int r=c+1;r<6;r++) if (Math.abs(A[r][c])>Math.abs(A[p][c])) p=r;
      double[] tmp=A[c]; A[c]=A[p]; A[p]=tmp;
      for (int r=c+1;r<6;r++){
        double f=A[r][c]/A[c][c];
        for (int k=c;k<7;k++) A[r][k]-=f*A[c][k];
      }
    }
    // Back substitution writes straight into dq[6..11]. It reads dq[k+6] only for k > r, values
    // this loop has already filled in.
    for (int r=5;r>=0;r--){
      double s=A[r][6];
      for (int k=r+1;k<6;k++) s-=A[r][k]*dq[k+6];
      dq[r+6]=s/A[r][r];
    }
  }

  // 足が地面に触れた点を接線方向ばねの固定点とし、離れたら解除する
  void nextcopy(){
    // The state is copied first so that the contact test uses the new x. A foot is anchored at the
    // first step it is found below ground, keeps that anchor while it stays below, and is released
    // once it is above.
    super.nextcopy();
    for (int leg=0;leg<2;leg++){
      double fx=footx(x,leg), fy=footy(x,leg);
      if (fy<terrain(fx)){
        if (!anchored[leg]){ anchored[leg]=true; anchorx[leg]=fx; anchory[leg]=fy; }
      }
      else anchored[leg]=false;
    }
  }

  void initialize(){
    // Right thigh angle PI/2-(PI/2+PI/10) = -PI/10 (behind) and left +PI/10 (in front), with the
    // hip moving forward at 1.3.
    initialize(Math.PI/2-Math.PI/10,Math.PI/2+Math.PI/10,1.3);
  }

  /**
   * alphal and alphar are the legs' angles from the ground (thigh angle = PI/2 - alpha) and v the
   * hip's forward speed. The knees are straight, the lower foot is on the ground and the front leg
   * pivots on its foot; the time is reset to 0.
   */
  void initialize(double alphal,double alphar,double v){
    double L=l1+l2;
    for (int i=0;i<12;i++) x[i]=0.0;
    x[2]=x[3]=Math.PI/2-alphar;
    x[4]=x[5]=Math.PI/2-alphal;
    // The lower leg is the one with the larger cosine. The hip is raised L*cos above the terrain
    // at that foot's horizontal offset, which puts that foot on the ground.
    double low=(Math.cos(x[2])>Math.cos(x[4]))? x[2]:x[4];
    x[1]=terrain(L*Math.sin(low))+L*Math.cos(low);
    // On a tie this picks the left leg. The front leg pivots on its foot like an inverted
    // pendulum. Example: theta = PI/10, v = 1.3 give an angular speed of -1.3/cos(PI/10), about
    // -1.37, and a hip y speed of 1.3*tan(PI/10), about 0.42.
    int front=(x[2]>x[4])? 2:4;
    x[front+6]=x[front+7]=-v/(L*Math.cos(x[front]));
    x[6]=v;
    x[7]=v*Math.tan(x[front]);
    anchored[0]=anchored[1]=false;
    t=0.0;
  }

  // 地面: x=1.0 までは平坦、その先は傾斜 slope_angle
  double terrain(double xx){
    // Example: slope -0.1 gives terrain(3.0) = 2*tan(-0.1); any x up to 1 gives 0.
    return (xx>1.0)? (xx-1.0)*Math.tan(slope_angle):0.0;
  }

  boolean Fell(){
    // The robot counts as fallen when the hip is less than half a leg length above the ground
    // below it (0.5 with the defaults), or when either knee is below ground.
    return gethipy()-terrain(gethipx())<(l1+l2)/2.0
      || getkneery()<terrain(getkneerx()) || getkneely()<terrain(getkneelx());
  }

  // 状態 q の膝・足の位置 (leg 0:右, 1:左)
  double kneex(double[] q,int leg){ return q[0]+l1*Math.sin(q[2+2*leg]); }
  double kneey(double[] q,int leg){ return q[1]-l1*Math.cos(q[2+2*leg]); }
  double footx(double[] q,int leg){ return kneex(q,leg)+l2*Math.sin(q[3+2*leg]); }
  double footy(double[] q,int leg){ return kneey(q,leg)-l2*Math.cos(q[3+2*leg]); }

  double getX(int i){ return x[i]; }
  void setX(int i,double v){ x[i]=v; }
  double getXdot(int i){ return x[i+6]; }
  void setXdot(int i,double v){ x[i+6]=v; }
  double getM(){ return M; }
  double getm1(){ return m1; }
  double getm2(){ return m2; }
  double getI1(){ return m1*l1*l1/12.0; }
  double getI2(){ return m2*l2*l2/12.0; }
  double getl1(){ return l1; }
  double getl2(){ return l2; }
  double getb1(){ return b1; }
  double getb2(){ return b2; }
  double getbk(){ return bk; }
  double getbg(){ return bg; }
  double getkk(){ return kk; }
  double getkg(){ return kg; }
  void setM(double v){ M=v; }
  void setm1(double v){ m1=v; }
  void setm2(double v){ m2=v; }
  void setl1(double v){ l1=v; }
  void setl2(double v){ l2=v; }
  void setb1(double v){ b1=v; }
  void setb2(double v){ b2=v; }
  void setbk(double v){ bk=v; }
  void setbg(double v){ bg=v; }
  void setkk(double v){ kk=v; }
  void setkg(double v){ kg=v; }
  double gethipx(){ return x[0]; }
  double gethipy(){ return x[1]; }
  double gethipxdot(){ return x[6]; }
  double gethipydot(){ return x[7]; }
  double getkneerx(){ return kneex(x,0); }
  double getkneery(){ return kneey(x,0); }
  double getkneelx(){ return kneex(x,1); }
  double getkneely(){ return kneey(x,1); }
  double getfootrx(){ return footx(x,0); }
  double getfootry(){ return footy(x,0); }
  double getfootlx(){ return footx(x,1); }
  double getfootly(){ return footy(x,1); }
  double getTrqhipr(){ return trqhip[0]; }
  double getTrqhipl(){ return trqhip[1]; }
  double getTrqkneer(){ return trqknee[0]; }
  double getTrqkneel(){ return trqknee[1]; }
  double getTrqfootr(){ return trqfoot[0]; }
  double getTrqfootl(){ return trqfoot[1]; }
  void setTrqhipr(double v){ trqhip[0]=v; }
  void setTrqhipl(double v){ trqhip[1]=v; }
  void setTrqkneer(double v){ trqknee[0]=v; }
  void setTrqkneel(double v){ trqknee[1]=v; }
  void setTrqfootr(double v){ trqfoot[0]=v; }
  void setTrqfootl(double v){ trqfoot[1]=v; }
  void setAngleHipR(double a){ anglehip_d[0]=a; }
  void setAngleKneeR(double a){ angleknee_d[0]=a; }
  void setAngleHipL(double a){ anglehip_d[1]=a; }
  void setAngleKneeL(double a){ angleknee_d[1]=a; }
  double getAngleHipR(){ return x[2]; }
  double getAngleKneeR(){ return x[2]-x[3]; }
  double getAngleHipL(){ return x[4]; }
  double getAngleKneeL(){ return x[4]-x[5]; }
  double getOmegaHipR(){ return x[8]; }
  double getOmegaKneeR(){ return x[8]-x[9]; }
  double getOmegaHipL(){ return x[10]; }
  double getOmegaKneeL(){ return x[10]-x[11]; }
  double getAngleHipR_d(){ return anglehip_d[0]; }
  double getAngleKneeR_d(){ return angleknee_d[0]; }
  double getAngleHipL_d(){ return anglehip_d[1]; }
  double getAngleKneeL_d(){ return angleknee_d[1]; }
  /**
   * The servo gains act only in this mode; in torque mode the stored torques apply unchanged until
   * set again.
   */
  void setServoMode(){ servoMode=true; }
  void setTorqueMode(){ servoMode=false; }
  void setKp(double v){ Kp=v; }
  void setKd(double v){ Kd=v; }
  double getKp(){ return Kp; }
  double getKd(){ return Kd; }
  void setUseAnkle(){ useAnkle=true; }
  void unsetUseAnkle(){ useAnkle=false; }
  void setslope_angle(double s){ slope_angle=s; }
}
