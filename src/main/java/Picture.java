import java.awt.Color;
import java.awt.image.MemoryImageSource;

//
// Picture: ARGB の画素配列に線・円・矩形を描くための画像 (MemoryImageSource として表示)
//
class Picture{
  int width, height;
  int[] pixels;
  MemoryImageSource source;
  int alpha=255;
  int rgb=0;

  Picture(int w,int h){
    width=w;
    height=h;
    pixels=new int[w*h];
    source=new MemoryImageSource(w,h,pixels,0,w);
  }

  MemoryImageSource getSource(){
    return source;
  }

  void setAlpha(int a){
    alpha=a;
  }

  void setColor(Color c){
    rgb=c.getRGB()&0xFFFFFF;
  }

  // 範囲外の点は描かない
  void setPixel(int px,int py){
    if (px>=0 && px<width && py>=0 && py<height) pixels[py*width+px]=(alpha<<24)|rgb;
  }

  // ブレゼンハムのアルゴリズム
  void drawLine(int x1,int y1,int x2,int y2){
    int dx=Math.abs(x2-x1), dy=-Math.abs(y2-y1);
    int sx=(x1<x2)? 1:-1, sy=(y1<y2)? 1:-1;
    int err=dx+dy;
    while (true){
      setPixel(x1,y1);
      if (x1==x2 && y1==y2) break;
      int e2=2*err;
      if (e2>=dy){ err+=dy; x1+=sx; }
      if (e2<=dx){ err+=dx; y1+=sy; }
    }
  }

  /**
   * The outline of the ellipse inscribed in the w x h box at (x,y).
   */
  void drawOval(int x,int y,int w,int h){
    double rx=w/2.0, ry=h/2.0;
    int nstep=4*(w+h)+8;
    for (int i=0;i<nstep;i++){
      double th=2.0*Math.PI*i/nstep;
      setPixel((int)Math.round(x+rx+rx*Math.cos(th)),(int)Math.round(y+ry+ry*Math.sin(th)));
    }
  }

  /**
   * Fills the rectangle, so setAlpha(0) and drawRect over the whole picture clear it.
   */
  void drawRect(int x,int y,int w,int h){
    for (int py=Math.max(y,0);py<Math.min(y+h,height);py++)
      for (int px=Math.max(x,0);px<Math.min(x+w,width);px++)
        pixels[py*width+px]=(alpha<<24)|rgb;
  }
}
