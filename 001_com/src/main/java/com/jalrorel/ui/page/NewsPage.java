/*
 * A scrollable news window: a column of UrlButton tabs at the top, a strip below with a tiled
 * banner, and a close button. layout2 works out the strip's position from the window height and
 * the heights of animated images, rebuilds the close button and lays the tabs out again. paint,
 * tabAt and tabTop walk the tabs with the same running y, starting at -scrollOffset2, so hit tests
 * match what is drawn. The tabs vector is locked on its own monitor while it is iterated.
 */
package com.jalrorel.ui.page;

import com.jalrorel.game.engine.AppLoader;
import com.jalrorel.news.item.NewsEntry;
import com.jalrorel.ui.screen.AnimatedImage;
import com.jalrorel.ui.screen.FontPaths;
import com.jalrorel.ui.screen.FramedScreen;
import com.jalrorel.graphics.EventHandler;
import com.jalrorel.graphics.GImage;
import com.jalrorel.graphics.Scrollable;
import com.jalrorel.graphics.TextCanvas;
import com.jalrorel.game.engine.screen.graphics.text.TextRenderer;
import com.jalrorel.game.engine.screen.graphics.text.TextRendererCache;
import com.jalrorel.game.engine.screen.graphics.window.BaseWindow;
import com.jalrorel.game.engine.screen.graphics.window.WindowHost;
import com.jalrorel.ui.screen.news.NewsWindow;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class NewsPage extends BaseWindow implements Scrollable, EventHandler {
   /**
    * How far the tab list is scrolled down, in pixels; containsPoint keeps it between 0 and the
    * content height less the list area.
    */
   protected int scrollOffset2;
   /**
    * The y at which layout2 places the close button.
    */
   protected int scrollOffset;
   protected int visibleRows;
   /**
    * The y at which the banner strip starts; the tab list area ends 18 pixels below it.
    */
   protected int backButton;
   protected GImage bannerImage;
   protected FramedScreen newsButton;
   protected FramedScreen backButton2;
   protected boolean newsVisible;
   private Vector tabs;

   @Override
   public boolean isFocusable() {
      // Returns to the list view, hides the logo window and clears the root window before
      // reporting focusable. The window under "ID_WINDOW_LOGO" must be a NewsWindow.
      this.reset();
      ((NewsWindow)this.host.findWindow("ID_WINDOW_LOGO")).show(false);
      this.host.setRootWindow((BaseWindow)null);
      return true;
   }

   @Override
   public void pointerPressed(int x, int y) {
      // The close button's hit test includes its edges. A press inside it is passed on in the
      // button's own coordinates, and pending engine work is then flushed.
      if(this.backButton2 != null && x >= this.backButton2.getX() && x <= this.backButton2.getX() + this.backButton2.getWidth() && y >= this.backButton2.getY() && y <= this.backButton2.getY() + this.backButton2.getHeight()) {
         this.backButton2.pointerPressed(x - this.backButton2.getX(), y - this.backButton2.getY());
         if(AppLoader.engine.pendingCount() > 0) {
            AppLoader.engine.flushPending();
         }
      } else {
         // Any other press goes to the tab under y, with y shifted to that tab's top.
         int idx = this.tabAt(y);
         if(this.tabs != null && idx != -1) {
            ((UrlButton)this.tabs.elementAt(idx)).pointerPressed(x, y - this.tabTop(y));
         }
      }

   }

   @Override
   public void paint(Graphics g) {
      g.setColor(-1);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      this.clampScroll();
      // tabs are clipped to the list area above the bottom strip
      int clipH = this.backButton + 18;
      g.setClip(0, 0, this.getWidth(), clipH);
      int yy = -this.scrollOffset2;
      if(this.tabs != null) {
         synchronized(this.tabs) {
            for(int j = 0; j < this.tabs.size(); ++j) {
               UrlButton b = (UrlButton)this.tabs.elementAt(j);
               // Each translate is undone straight after, so every tab paints from its own origin
               // at the running y.
               g.translate(0, yy);
               b.paint(g);
               g.translate(0, -yy);
               yy += b.getHeight();
            }
         }
      }

      g.setClip(0, 0, this.getWidth(), this.getHeight());
      // The strip and banner are drawn only while no NEWS_PAGE child window exists. The banner is
      // tiled across the width; a width of 240 and a banner 64 wide draw at x 0, 64, 128 and 192.
      if(this.findWindow("NEWS_PAGE") == null) {
         g.setColor(-3488829);
         g.fillRect(0, this.backButton + 18, this.getWidth(), this.getHeight() - this.backButton - 18);
         for(int i = 0; i < this.getWidth(); i += this.bannerImage.getWidth()) {
            this.bannerImage.draw(g, i, this.backButton, 0);
         }
      }

      g.translate(this.backButton2.getX(), this.backButton2.getY());
      this.backButton2.paint(g);
      g.translate(-this.backButton2.getX(), -this.backButton2.getY());
   }

   /**
    * Pulls the scroll back when it runs past the end. For example, a list area of 200, content of
    * 300 and scroll of 150 give max(0, 150 - 50) = 100, which is total minus list area.
    */
   protected void clampScroll() {
      int vis = this.backButton + 18;
      int total = this.contentHeight();
      if(total > 0 && this.scrollOffset2 > 0) {
         if(this.scrollOffset2 + vis > total) {
            this.scrollOffset2 = Math.max(0, this.scrollOffset2 - (vis - (total - this.scrollOffset2)));
         }
      }

   }

   protected int contentHeight() {
      int h = 0;
      if(this.tabs != null) {
         synchronized(this.tabs) {
            for(int t = 0; t < this.tabs.size(); ++t) {
               h += ((UrlButton)this.tabs.elementAt(t)).getHeight();
            }
         }
      }

      return h;
   }

   protected int tabAt(int py) {
      int yy = -this.scrollOffset2;
      if(this.tabs != null) {
         synchronized(this.tabs) {
            for(int j = 0; j < this.tabs.size(); ++j) {
               UrlButton b = (UrlButton)this.tabs.elementAt(j);
               // Bounds are inclusive, so a y exactly on the line between two tabs selects the
               // upper one; tabAt returns -1 when no tab is hit.
               if(py >= yy && py <= yy + b.getHeight()) {
                  return j;
               }

               yy += b.getHeight();
            }
         }
      }

      return -1;
   }

   /**
    * Returns the top y of the tab under py in the same scrolled coordinates, or 0 when no tab
    * matches.
    */
   protected int tabTop(int py) {
      int yy = -this.scrollOffset2;
      if(this.tabs != null) {
         synchronized(this.tabs) {
            for(int j = 0; j < this.tabs.size(); ++j) {
               UrlButton b = (UrlButton)this.tabs.elementAt(j);
               if(py >= yy && py <= yy + b.getHeight()) {
                  return yy;
               }

               yy += b.getHeight();
            }
         }
      }

      return 0;
   }

   public NewsPage(String screen, WindowHost host) {
      this.scrollOffset2 = 0;
      this.bannerImage = null;
      this.newsButton = null;
      this.backButton2 = null;
      this.newsVisible = false;
      this.node.id = screen;
      this.host = host;
      // The banner is loaded before layout2 because layout2 reads its height.
      this.bannerImage = AnimatedImage.create(35, 0);
      this.layout2(host.getWidth(), host.getHeight());
      this.element.addListener("CLICK", new NewsClickListener(this));
   }

   @Override
   public boolean containsPoint(int dx, int dy) {
      // dy is used as a scroll delta, and the method always returns true. Upward movement stops at
      // 0; downward movement stops at content height less the list area. For example, content of
      // 500 and backButton 182 allow at most 300.
      if(dy <= 0) {
         this.scrollOffset2 = Math.max(0, this.scrollOffset2 + dy);
      } else {
         int max = this.contentHeight() - this.backButton - 18;
         this.scrollOffset2 = Math.min(max >= 0?max:0, this.scrollOffset2 + dy);
      }

      return true;
   }

   @Override
   public void layout(int oldw, int oldh) {
      this.layout2(oldw, oldh);
   }

   @Override
   public void layout2(int w, int h) {
      this.width = w;
      this.height = h;
      TextRenderer font = TextRendererCache.getRenderer(FontPaths.get().getAltPath());
      int comTxtField = AnimatedImage.create(13, 0).getHeight();
      int bannerHeight = this.bannerImage.getHeight();
      // For example, h = 320, a close image 20 high and a banner 30 high give nBannerSpace 296,
      // backButton 266 and a close button y of 300.
      int nBannerSpace = h - comTxtField - 4;
      // AppLoader.targetFps also serves as the height argument when tabs are laid out below.
      this.visibleRows = nBannerSpace / AppLoader.targetFps;
      this.backButton = nBannerSpace - bannerHeight;
      this.scrollOffset = this.backButton + bannerHeight + 4;
      // The close button's label is the first launch argument, so args must have at least one
      // element.
      String[] arg = AppLoader.instance.args;
      String string = arg[0];
      TextCanvas nCurrentRow = new TextCanvas(string, font, 2, 2, this.getWidth() - 8 - 2, comTxtField - 6, 96);
      this.backButton2 = new CloseButton(this, this.getWidth() - 16, comTxtField, 
            AnimatedImage.create(12, 0), AnimatedImage.create(13, 0), 
            AnimatedImage.create(14, 0), nCurrentRow);
      this.backButton2.setPosition(this.getWidth() >> 1, this.scrollOffset, 17);
      if(this.tabs != null) {
         // In news mode only the NEWS_PAGE window is laid out, 54 pixels narrower, and the close
         // button is hidden; otherwise every tab is laid out at the full width.
         if(this.newsVisible) {
            ((HeadlineScreen)this.findWindow("NEWS_PAGE").element).layout2(w - 54, h);
            this.backButton2.hide();
         } else {
            synchronized(this.tabs) {
               for(int i = 0; i < this.tabs.size(); ++i) {
                  UrlButton tab = (UrlButton)this.tabs.elementAt(i);
                  if(tab != null) {
                     tab.layout2(w, AppLoader.targetFps);
                  }
               }
            }
         }
      }

   }

   /**
    * A null list without append clears the tabs. A non-empty list rebuilds the vector from
    * newtabs, and the scroll returns to 0 unless append is set, in which case it is kept. An empty
    * list leaves everything unchanged.
    */
   public synchronized void setTabs(Vector newtabs, boolean append) {
      if(!append && newtabs == null) {
         this.tabs = null;
      }

      if(newtabs != null && newtabs.size() != 0) {
         if(!append) {
            this.tabs = null;
         }

         if(newtabs.size() > 0) {
            this.tabs = null;
         }

         if(!append) {
            this.scrollOffset2 = 0;
         } else if(this.tabs != null) {
            this.scrollOffset2 += newtabs.size() * AppLoader.targetFps;
         }

         if(this.tabs == null) {
            this.tabs = new Vector();
         }

         // each new tab is inserted at the front, so the last entry ends up on top
         for(int i = 0; i < newtabs.size(); ++i) {
            NewsEntry e = (NewsEntry)newtabs.elementAt(i);
            // Tab ids are "TAB" plus the index in newtabs, and each tab gets its own click
            // listener.
            UrlButton b = new UrlButton(this, "TAB" + i, e);
            this.tabs.insertElementAt(b, 0);
            b.element.addListener("CLICK", new TabClickListener(this));
         }
      }

   }

   @Override
   public void show(boolean v) {
      // Fires the show event, marks the page visible, and calls show(false) on every tab.
      this.fireEvent(this.showEvent, null);
      this.node.visible = true;
      if(this.tabs != null) {
         synchronized(this.tabs) {
            for(int i = 0; i < this.tabs.size(); ++i) {
               ((UrlButton)this.tabs.elementAt(i)).show(false);
            }
         }
      }

   }

   @Override
   public void hide() {
      this.fireEvent(this.hideEvent, null);
      this.node.visible = false;
   }

   /**
    * Leaves news mode, removes any NEWS_PAGE window, hides every tab, and then hides the page
    * itself.
    */
   public void reset() {
      this.newsVisible = false;
      this.removeWindow("NEWS_PAGE");
      if(this.tabs != null) {
         synchronized(this.tabs) {
            for(int i = 0; i < this.tabs.size(); ++i) {
               ((UrlButton)this.tabs.elementAt(i)).hide();
            }
         }
      }

      this.hide();
   }

   public void onInit() {
   }

   protected void setNewsMode(boolean value) {
      this.newsVisible = value;
   }
}
