/*
 * Holds an int array of fixed capacity, 64 by default, with an element count that starts at zero.
 */
package com.jalrorel.game.montezuma2;

/**
 * Класс IntList.
 *
 */
public class IntList {

	private int count;

	private int capacity;

	private int data[];

	public IntList(int i) {
		count = 0;
		capacity = 0;
		data = null;
		capacity = i;
		count = 0;
		data = new int[i];
	}

	public IntList() {
		this(64);
	}
}
