package javax.microedition.midlet;

import javax.microedition.lcdui.Item;

public class _EMPTY_MIDLET_ extends MIDlet {
	@Override
	protected void pauseApp(){ }
	@Override
	protected void startApp(){ }
	@Override
	protected void destroyApp(boolean b){ }

	  @Override
	  public boolean equals(Object o) {
		    // Equality is decided by Item.defaultStyle.matches alone, not by identity.
		    if(Item.defaultStyle.matches(o))
		      return true;
		    return false;
		  }
}
