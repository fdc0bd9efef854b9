/*
 * Renders a colour map of either a critic value or an actor output over a grid spanning rl's theta
 * and omega ranges, with a trajectory and a moving head marker drawn on top. funcimage holds the
 * axes and colour grid, and trajectimage and headimage are built from Picture sources. All three
 * layers are composited into the offscreen buffer through g0, and paint copies that buffer to the
 * screen. paint must run once before the draw methods because it creates every image and graphics
 * context, and setRL must be called before any value-to-pixel mapping because it sets the ranges.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class BC_RL_AC_Canvas extends Canvas
{
    Image offscreen,funcimage;
    Graphics gthis,g0,gfunc;
    /**
     * yaxispos is the left margin in pixels where the vertical axis sits, and xaxispos is the
     * bottom margin for the horizontal axis.
     */
    int mywidth, myheight,yaxispos,xaxispos;
    double valmax,valmin, valmax_act,valmin_act,xmin,xmax,ymin,ymax,zmin,zmax,wmin,wmax;
    int Nx,Ny;
    int dxpix,dypix;
    RL_BipedalCPG rl;
    boolean isFirst=true;
    
    //for drawing
    Picture trajectpic;
    Image trajectimage;
    Picture headpic;
    Image headimage;
    int headsize=10;
    int headsize2;
    Color trajectColor;
    Color headColor;
    
    boolean drawTraject;
    
    boolean shouldNext;
    double nextx;
    double nexty;
    
    public BC_RL_AC_Canvas (int x,int y){
        super();
        mywidth=x;
        myheight=y;
        
        xaxispos=20;
        yaxispos=20;
        
        valmax=1.0;
        valmin=-1.0;
        
        valmax_act=0.2;
        valmin_act=-0.2;
        
        Nx=12;
        Ny=12;
        
        // Cell sizes are truncated, so the grid can fall short of the right and top edges; a width
        // of 260 gives (260-20)/12 = 20.
        dxpix = (mywidth-yaxispos)/Nx;
        dypix = (myheight-xaxispos)/Ny;
        
        setBackground(Color.white);
        
        trajectColor=new Color(0);
        headColor=new Color(0xCC00FF);
        
        headsize2=headsize/2;
        
        drawTraject=true;
        this.addMouseListener(new BC_RL_AC_Canvas_MouseListener(this));
        shouldNext=false;
    }
    
    public void paint(Graphics g)
    {
        // Images are made lazily here because Component.createImage returns null until the
        // component is displayable.
        if(isFirst){
            offscreen = createImage(mywidth, myheight);
            g0=offscreen.getGraphics();
            g0.setColor(Color.white);
            g0.fillRect(0,0, mywidth,myheight);
            
            funcimage = createImage(mywidth, myheight);
            gfunc=funcimage.getGraphics();
            gfunc.setColor(Color.white);
            gfunc.fillRect(0,0, mywidth,myheight);
            
            
            gfunc.setColor(Color.black);
            gfunc.drawLine(yaxispos-1,0,yaxispos-1,myheight-1);
            gfunc.drawLine(0,myheight-xaxispos,mywidth-1,myheight-xaxispos);
            gfunc.drawString("th", yaxispos+(mywidth-yaxispos)/2, myheight-1-5);
            gfunc.drawString("om", 1, (myheight-xaxispos)/2);
            gthis = getGraphics();
            
            
            // Each overlay Picture is filled with alpha 0 and published through its source, so the
            // layer starts with nothing drawn on it.
            trajectpic=new Picture(mywidth,myheight);
            trajectpic.getSource().setAnimated(true);
            trajectpic.setAlpha(0);
            trajectpic.setColor(Color.black);
            trajectpic.drawRect(0, 0, mywidth, myheight);
            trajectimage = createImage(trajectpic.getSource());
            
            headpic=new Picture(mywidth,myheight);
            headpic.getSource().setAnimated(true);
            headpic.setAlpha(0);
            headpic.setColor(Color.black);
            headpic.drawRect(0, 0, mywidth, myheight);
            headimage = createImage(headpic.getSource());
            
            isFirst=false;
        }
        g.drawImage(offscreen, 0, 0, this);
    }
    
    /**
     * Overriding update to call paint directly skips the AWT background clear, so the blit of the
     * full offscreen buffer does not flicker.
     */
    public void update(Graphics g){
        paint(g);
    }
    
    // maps a value in [vmin,vmax] to a blue-green-yellow-red colour scale
    public int val2col(double val,double vmin,double vmax){
        // With vmin=-1 and vmax=1, vzero is 0 and vyellow is 1/3: -1 maps to blue, 0 to green, 1/3
        // to yellow and 1 to red. At -0.5, gn is 127 and b is 255-127=128; out-of-range inputs are
        // clamped to 0..255 per channel.
        int r,gn,b;
        double vzero=(vmax+vmin)/2.0;
        double vyellow=vmin+2*(vmax-vmin)/3;
        
        
        r=val<vzero? 0: val<vyellow? (int)(255*(val-vzero)/(vyellow-vzero)): 255;
        if(r<0)
            r=0;
        if(r>255)
            r=255;
        
        gn=val<vzero? (int)(255*(val-vmin)/(vzero-vmin)) : val<vyellow? 255: 255+(int)(255*(vyellow-val)/(vmax-vyellow));
        if(gn<0)
            gn=0;
        if(gn>255)
            gn=255;
        
        b=val<vzero? 255+ (int)(255*(vmin-val)/(vzero-vmin)) : 0;
        if(b<0)
            b=0;
        if(b>255)
            b=255;
        
        // The channels are packed as 0xRRGGBB for new Color(int).
        return r<<16|gn<<8|b;
    }
    
    /**
     * This is the left pixel of grid column ix.
     */
    int xpos(int ix){
        return yaxispos+ix*dxpix;
    }
    
    /**
     * This is the top pixel of grid row iy, so row 0 sits just above the horizontal axis and rows
     * grow upward.
     */
    int ypos(int iy){
        return myheight-xaxispos-(iy+1)*dypix;
    }
    
    /**
     * Sample points are spread over both ends of the range, so ix=0 gives xmin and ix=Nx-1 gives
     * xmax.
     */
    double xval(int ix){
        return (xmax-xmin)*ix/(Nx-1)+xmin;
    }
    double yval(int iy){
        return  (ymax-ymin)*iy/(Ny-1)+ymin;
        
    }
    double zval(int iz){
        return (zmax-zmin)*iz/(Nx-1)+zmin;
    }
    double wval(int iw){
        return  (wmax-wmin)*iw/(Ny-1)+wmin;
        
    }
    
    /**
     * With width 260, xmin=0 and xmax=1, x=0.5 maps to 20+(int)(239*0.5)=139.
     */
    int x2pix(double x){
        return yaxispos+ (int)((mywidth-1-yaxispos)*(x-xmin)/(xmax-xmin));
    }
    
    /**
     * The y scale is flipped: with height 260, ymin=0 and ymax=1, y=0 maps to 239 and y=1 maps to
     * 0.
     */
    int y2pix(double y){
        return myheight-xaxispos-1+(int)((myheight-1-xaxispos)*(ymin-y)/(ymax-ymin));
    }
    
    double pix2x(int px){
        return (xmax-xmin)*(px-yaxispos)/(mywidth-1-yaxispos)+xmin;
    }
    
    /**
     * This inverts y2pix without the truncation: py=0 gives ymax and py=239 gives ymin for the
     * example above.
     */
    double pix2y(int py){
        return (ymax-ymin)*(py)/(-myheight+1+xaxispos)+ymax;
    }
    
    void setRL (RL_BipedalCPG rl){
        this.rl=rl;
        xmin=this.rl.thetamin;
        xmax=this.rl.thetamax;
        ymin=this.rl.omegamin;
        ymax=this.rl.omegamax;
        zmin=this.rl.thetamin;
        zmax=this.rl.thetamax;
        wmin=this.rl.omegamin;
        wmax=this.rl.omegamax;
    }
    
    void drawCritic(){
        if(!isFirst){
            for (int ix=0;ix<Nx;ix++){
                // The critic's two inputs are set to half the cell's theta and omega values before
                // each getVal.
                rl.V_crit.setX(0,xval(ix)/2.0);
                for (int iy=0;iy<Ny;iy++){
                    rl.V_crit.setX(1,yval(iy)/2.0);
                    gfunc.setColor(new Color(val2col(rl.V_crit.getVal(), valmin, valmax)));
                    gfunc.fillRect(xpos(ix),ypos(iy),dxpix,dypix);
                }
            }
        }
        g0.drawImage(funcimage,0,0,this);
        repaint();
    }
    
    void drawActor(){
        if(!isFirst){
            for (int ix=0;ix<Nx;ix++){
                
                rl.mu_act[0].setX(0,xval(ix));
                for (int iy=0;iy<Ny;iy++){
                    rl.mu_act[0].setX(1,yval(iy));
                    // The actor mean is passed through rl.sigmoid and coloured on the narrower
                    // valmin_act..valmax_act scale.
                    gfunc.setColor(new Color(val2col(rl.sigmoid(rl.mu_act[0].getVal()), valmin_act, valmax_act)));
                    gfunc.fillRect(xpos(ix),ypos(iy),dxpix,dypix);
                }
            }
        }
        g0.drawImage(funcimage,0,0,this);
        repaint();
    }
    
    
    void drawLine(double x1,double y1,double x2,double y2){
        // The segment is skipped only when both ends lie below ymin.
        if(y1<ymin&&y2<ymin)
            return;
        
        int x1pix=x2pix(x1);
        int x2pix=x2pix(x2);
        int y1pix=y2pix(y1);
        int y2pix=y2pix(y2);
        
        trajectpic.setAlpha(255);
        trajectpic.setColor(trajectColor);
        trajectpic.drawLine(x1pix,y1pix,x2pix,y2pix);
        // Two copies offset by one pixel down and right thicken the stroke. The dirty rectangle
        // below is padded by 1 before and 3 in size to cover them.
        trajectpic.drawLine(x1pix,y1pix+1,x2pix,y2pix+1);
        trajectpic.drawLine(x1pix+1,y1pix,x2pix+1,y2pix);
        trajectpic.getSource().newPixels(Math.min(x1pix,x2pix)-1,Math.min(y1pix,y2pix)-1,Math.abs(x1pix-x2pix)+3,Math.abs(y1pix-y2pix)+3);
    }
    
    void drawPoint(double x1,double y1,double x2,double y2,Color headColor){
        int x1pix=x2pix(x1);
        int y1pix=y2pix(y1);
        int x2pix=x2pix(x2);
        int y2pix=y2pix(y2);
        
        // The previous head at (x1,y1) is overdrawn with alpha 0 before the new one is drawn at
        // (x2,y2), and each oval's bounding box plus one pixel is announced through newPixels.
        headpic.setAlpha(0);
        headpic.setColor(Color.black);
        headpic.drawOval(x1pix-headsize2,y1pix-headsize2,headsize,headsize);
        headpic.getSource().newPixels(x1pix-headsize2-1,y1pix-headsize2-1,headsize+2,headsize+2);
        
        headpic.setAlpha(255);
        headpic.setColor(headColor);
        headpic.drawOval(x2pix-headsize2,y2pix-headsize2,headsize,headsize);
        headpic.getSource().newPixels(x2pix-headsize2-1,y2pix-headsize2-1,headsize+2,headsize+2);
        
        if(drawTraject){
            // The window to recomposite covers both head positions plus half the head size and one
            // pixel.
            int xw1=Math.min(x1pix,x2pix)-1-headsize2;
            int yw1=Math.min(y1pix,y2pix)-1-headsize2;
            int xw2=Math.max(x1pix,x2pix)+1+headsize2;
            int yw2=Math.max(y1pix,y2pix)+1+headsize2;
            
            double xcent=(xmin+xmax)/2.0;
            double xleft=xmin+(xmax-xmin)/4.0;
            double xright=xmin+3.0*(xmax-xmin)/4.0;
            
            // When a move jumps between the left and right quarters of the x range, the window is
            // widened to the full plot width so both ends of the jump are refreshed.
            if((x1<xleft && x2>xright)|| (x1>xright && x2<xleft)){
                xw1=yaxispos;
                xw2=mywidth;
            }
            
            // Windows lying wholly left of the vertical axis or below the horizontal axis are
            // skipped, and partial ones are clipped to the plot area.
            if(xw2<yaxispos)
                return;
            
            if(yw1>myheight-xaxispos)
                return;
            
            if(yw2>myheight-xaxispos)
                yw2=myheight-xaxispos;
            if(xw1<yaxispos)
                xw1=yaxispos;
            
            // The layers are restacked in order: colour map, trajectory, then head.
            g0.drawImage(funcimage,xw1,yw1,xw2,yw2,xw1,yw1,xw2,yw2,this);
            g0.drawImage(trajectimage,xw1,yw1,xw2,yw2,xw1,yw1,xw2,yw2, this);
            g0.drawImage(headimage,xw1,yw1,xw2,yw2,xw1,yw1,xw2,yw2, this);
            repaint();
        }
    }
    
    void drawPoint (double x1,double y1,double x2,double y2){
        drawPoint(x1,y1,x2,y2,headColor);
    }
    
    public void clearPic(){
        if(!isFirst){
            // Both overlay layers are refilled with alpha 0 over their full size. The on-screen
            // image changes only when a later draw recomposites.
            trajectpic.setAlpha(0);
            trajectpic.setColor(Color.black);
            trajectpic.drawRect(0,0,mywidth,myheight);
            trajectpic.getSource().newPixels(0,0,mywidth,myheight);
            
            headpic.setAlpha(0);
            headpic.setColor(Color.black);
            headpic.drawRect(0,0,mywidth,myheight);
            headpic.getSource().newPixels(0,0,mywidth,myheight);
        }
    }
    
    public void switchTrajectDrawing(){
        if(drawTraject){
            drawTraject=false;
            // Turning drawing off copies only funcimage, which hides the overlays. Turning it on
            // stacks both overlays onto the current buffer.
            g0.drawImage(funcimage,0,0,this);
            repaint();
        }
        else{
            drawTraject=true;
            g0.drawImage(trajectimage,0,0,this);
            g0.drawImage(headimage,0,0,this);
            repaint();
        }
    }
    
    
}
