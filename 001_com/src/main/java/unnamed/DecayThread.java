/*
 * Every 100 ms while running, subtracts 100 from each positive entry of the owner's cooldowns and
 * clamps it at zero; setRunning(true) must come before start() or the loop exits at once.
 */
package unnamed;

class DecayThread extends Thread {
	private volatile boolean running;
	final SoundEffectPlayer owner;

	DecayThread(SoundEffectPlayer owner) {
		this.owner = owner;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		while (running) {
			for (int i = 0; i < owner.cooldowns.length; i++) {
				if (owner.cooldowns[i] > 0) {
					owner.cooldowns[i] -= 100;
				}
				if (owner.cooldowns[i] < 0) {
					owner.cooldowns[i] = 0;
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
