package com.jalrorel.game.montezuma2;

public class _EMPTY_MIDLET_ extends GameBase {
	@Override
	protected void onResume(){ }
	@Override
	protected void onStart(){ }
	@Override
	protected void setPaused(boolean b){ }

	  @Override
	  public boolean equals(Object o) {
		    // Equality is decided by Widget2.defaultStyle.verifySignature alone, not by identity.
		    if(Widget2.defaultStyle.verifySignature(o))
		      return true;
		    return false;
		  }
}
