//
// NGnet: 正規化ガウス関数ネットワーク (各軸に等間隔に並べた格子点を中心とする)
//
class NGnet{
  int ndim;
  int nunits;
  double[] min, max;
  int[] nbins;
  double[] xin;
  double[] w;
  double[] base;     // 正規化した基底関数の値 b_i(x)
  double[][] gauss;  // 軸ごとのガウス関数の値
  boolean changed;   // 入力が変わり base の再計算が必要か

  NGnet(int ndim_){
    ndim=ndim_;
    min=new double[ndim];
    max=new double[ndim];
    nbins=new int[ndim];
    xin=new double[ndim];
    gauss=new double[ndim][];
    for (int d=0;d<ndim;d++){
      nbins[d]=1;
      gauss[d]=new double[1];
    }
    resize();
  }

  /**
   * Puts nbins evenly spaced centres from min to max on axis dim; the units are the grid's points,
   * axis 0 running fastest.
   */
  void setParam(int dim,double min_,double max_,int nbins_){
    min[dim]=min_;
    max[dim]=max_;
    nbins[dim]=nbins_;
    gauss[dim]=new double[nbins_];
    resize();
  }

  void resize(){
    nunits=1;
    for (int d=0;d<ndim;d++) nunits*=nbins[d];
    w=new double[nunits];
    base=new double[nunits];
    changed=true;
  }

  void initw(double wmin,double wmax){
    for (int i=0;i<nunits;i++) w[i]=wmin+(wmax-wmin)*Math.random();
  }

  void setX(int dim,double v){
    xin[dim]=v;
    changed=true;
  }

  double getw(int i){
    return w[i];
  }

  void setw(int i,double v){
    w[i]=v;
  }

  double getBaseVal(int i){
    if (changed) calcBase();
    return base[i];
  }

  double getVal(){
    if (changed) calcBase();
    double val=0.0;
    for (int i=0;i<nunits;i++) val+=w[i]*base[i];
    return val;
  }

  /**
   * a_i is a Gaussian of the distance to centre i, each axis scaled by its grid spacing. The
   * Gaussian is a product over the axes; each axis is divided by its largest value first, which
   * cancels in the normalization and keeps a far input from underflowing to 0/0.
   */
  void calcBase(){
    for (int d=0;d<ndim;d++){
      double s=(nbins[d]>1)? (max[d]-min[d])/(nbins[d]-1) : 1.0;
      double zmin=Double.MAX_VALUE;
      for (int k=0;k<nbins[d];k++){
        double z=(xin[d]-min[d]-k*s)/s;
        gauss[d][k]=0.5*z*z;
        if (gauss[d][k]<zmin) zmin=gauss[d][k];
      }
      for (int k=0;k<nbins[d];k++) gauss[d][k]=Math.exp(zmin-gauss[d][k]);
    }
    double sum=0.0;
    for (int i=0;i<nunits;i++){
      double a=1.0;
      int idx=i;
      for (int d=0;d<ndim;d++){
        a*=gauss[d][idx%nbins[d]];
        idx/=nbins[d];
      }
      base[i]=a;
      sum+=a;
    }
    for (int i=0;i<nunits;i++) base[i]/=sum;
    changed=false;
  }
}
