/*
 * Finds match-3 groups on a square grid of cell values and lists the adjacent swaps that would
 * create one. resolveBoard run-length encodes each row and then each column with computeRuns,
 * labels every run of three or more with a positive group id, merges ids where runs cross, and
 * overwrites the input grid with those ids, leaving 0 for unmatched cells. findSwaps tries each
 * allowed swap on a scratch copy and keeps the swaps whose resolved grid holds any id. All work
 * arrays are allocated once for the given size and reused, so calls must not overlap.
 */
package com.jalrorel.game.montezuma2;

public class BoardSolver
{
	private int size;
	private int board[][];
	private int rowBuf[];
	private int scratch[][];
	private int masks[][];
	private int runs[];
	private int runLens[];
	private int merged[];
	private int result[];

	public BoardSolver(int size)
	{
		this.size = size;
		board = new int[this.size][this.size];
		rowBuf = new int[this.size];
		scratch = new int[this.size][this.size];
		masks = new int[this.size * this.size][13];
		runs = new int[this.size];
		runLens = new int[this.size];
		merged = new int[this.size];
		result = new int[this.size];
	}

	public void resolveBoard(int cur[][])
	{
		int rows[] = rowBuf;
		int pieces[][] = board;
		clearBoard(pieces);
		// Next unused group id; ids start at 1 so that 0 can mean unmatched.
		int family = 1;
		for(int row = 0; row < size; row++)
		{
			for(int col = 0; col < size; col++)
				if(cur[row][col] == 101)
					rows[col] = -1;
				else
					rows[col] = cur[row][col];

			int hStreaks[] = computeRuns(rows);
			int offset = 0;
			int block = 0;
			// computeRuns ends its list with -1 when it has fewer runs than size; the block bound
			// below covers a full list.
			while(hStreaks[block] >= 0) 
			{
				// offset tracks the first cell of the current run, so runs shorter than three only
				// advance it.
				if(hStreaks[block] >= 3)
				{
					int hLen = hStreaks[block];
					for(int k = 0; k < hLen; k++)
						if(pieces[row][offset + k] == 0)
							pieces[row][offset + k] = family;
						else
						{
							int oldFamily = pieces[row][offset + k];
							for(int k2 = 0; k2 < hLen; k2++)
								pieces[row][offset + k2] = oldFamily;

							family--;
							break;
						}

					offset += hLen;
					family++;
				} else
				{
					offset += hStreaks[block];
				}
				block++;
				if(block >= hStreaks.length)
					break;
			}
		}

		for(int col = 0; col < size; col++)
		{
			for(int row = 0; row < size; row++)
				if(cur[row][col] == 101)
					rows[row] = -1;
				else
					rows[row] = cur[row][col];

			int vStreaks[] = computeRuns(rows);
			int offset = 0;
			int block = 0;
			while(vStreaks[block] >= 0) 
			{
				if(vStreaks[block] >= 3)
				{
					int vLen = vStreaks[block];
					for(int k = 0; k < vLen; k++)
						if(pieces[offset + k][col] == 0)
							pieces[offset + k][col] = family;
						else
						{
							// A vertical run that crosses a labelled cell adopts that id, and
							// relabel merges every other id it touches across the grid; a row run
							// at (2,0)-(2,2) with id 1 and a column run at (2,2)-(4,2) leave all
							// five cells with id 1.
							int oldFamily = pieces[offset + k][col];
							for(int k2 = 0; k2 < vLen; k2++)
							{
								int other = pieces[offset + k2][col];
								if(other != 0 && other != oldFamily)
									relabel(pieces, other, oldFamily);
								pieces[offset + k2][col] = oldFamily;
							}

							family--;
							break;
						}

					offset += vLen;
					family++;
				} else
				{
					offset += vStreaks[block];
				}
				block++;
				if(block >= vStreaks.length)
					break;
			}
		}

		// The caller's grid is overwritten with the ids, so its original values are lost.
		copyBoard(pieces, cur);
	}

	/**
	 * Replaces every cell equal to from with to, over the whole grid.
	 */
	private void relabel(int cur[][], int from, int to)
	{
		for(int row = 0; row < size; row++)
		{
			for(int col = 0; col < size; col++)
				if(cur[row][col] == from)
					cur[row][col] = to;
		}
	}

	private void clearBoard(int cur[][])
	{
		int n = size;
		for(int row = 0; row < n; row++)
		{
			for(int col = 0; col < n; col++)
				cur[row][col] = 0;
		}
	}

	private void copyBoard(int cur[][], int dest[][])
	{
		int n = size;
		for(int row = 0; row < n; row++)
		{
			for(int col = 0; col < n; col++)
				dest[row][col] = cur[row][col];
		}
	}

	/**
	 * Relies on resolveBoard output, where only matched cells are positive.
	 */
	private boolean hasMatch(int cur[][])
	{
		int n = size;
		for(int row = 0; row < n; row++)
		{
			for(int col = 0; col < n; col++)
				if(cur[row][col] > 0)
					return true;

		}
		return false;
	}

	/**
	 * Each result row holds row, column and direction, where 0 swaps with the cell to the right
	 * and 1 with the cell below; unused rows keep -1 in column 0, and the search stops once the
	 * array is full. cur is left unchanged because each trial works on the scratch copy.
	 */
	public void findSwaps(int cur[][], int validRows[][], int result[][])
	{
		int limit = 0;
		int pieces[][] = scratch;
		clearBoard(pieces);
		int maxResults = result.length;
		for(int x = 0; x < maxResults; x++)
			result[x][0] = -1;
		int tail = size - 1;
		for(int row = 0; row < size; row++)
		{
			for(int col = 0; col < tail; col++)
			{
				// A swap is tried only when neither cell is -1 in validRows.
				if(validRows[row][col] == -1 || validRows[row][col + 1] == -1)
					continue;
				copyBoard(cur, pieces);
				int buff = pieces[row][col];
				pieces[row][col] = pieces[row][col + 1];
				pieces[row][col + 1] = buff;
				resolveBoard(pieces);
				if(hasMatch(pieces))
				{
					result[limit][0] = row;
					result[limit][1] = col;
					result[limit][2] = 0;
					limit++;
					if(limit >= result.length)
						return;
				}
			}

		}

		for(int col = 0; col < size; col++)
		{
			for(int row = 0; row < tail; row++)
			{
				if(validRows[row][col] == -1 || validRows[row + 1][col] == -1)
					continue;
				copyBoard(cur, pieces);
				int buff = pieces[row][col];
				pieces[row][col] = pieces[row + 1][col];
				pieces[row + 1][col] = buff;
				resolveBoard(pieces);
				if(hasMatch(pieces))
				{
					result[limit][0] = row;
					result[limit][1] = col;
					result[limit][2] = 1;
					limit++;
					if(limit >= result.length)
						return;
				}
			}

		}

	}

	/**
	 * Returns the run lengths of one row or column, which sum to its length; the first pass splits
	 * by equal values, and each -1 or 100 cell forms its own one-cell run.
	 */
	private int[] computeRuns(int cur[])
	{
		int tmpRuns[] = runs;
		int tmpVals[] = runLens;
		int buff = -1;
		int lastVal = 255;
		for(int i = 0; i < cur.length; i++)
		{
			if(cur[i] == -1)
			{
				buff++;
				tmpRuns[buff] = 1;
				tmpVals[buff] = 255;
				lastVal = 255;
				continue;
			}
			if(cur[i] == 100)
			{
				buff++;
				tmpRuns[buff] = 1;
				tmpVals[buff] = 100;
				lastVal = cur[i];
				continue;
			}
			if(cur[i] != lastVal)
			{
				buff++;
				tmpRuns[buff] = 1;
				tmpVals[buff] = cur[i];
				lastVal = tmpVals[buff];
			} else
			{
				tmpRuns[buff]++;
			}
		}

		int totalCount = buff + 1;
		int out[] = merged;
		int buff2 = 0;
		// The second pass folds each 100 cell into neighbouring runs of values below 100: into
		// both when they share a value, otherwise into the longer side, where a side of length 1
		// counts as 0; 3 3 100 3 gives 4, 3 3 100 5 gives 3 1, and 4 100 5 5 gives 1 3.
		for(int k = 0; k < totalCount; k++)
			if(tmpVals[k] == 100)
			{
				int prevVal = -1;
				int prevCount = 0;
				if(k > 0 && tmpVals[k - 1] < 100)
				{
					prevVal = tmpVals[k - 1];
					if(tmpRuns[k - 1] > 1)
						prevCount = tmpRuns[k - 1];
				}
				int nextVal = -1;
				int nextCount = 0;
				if(k < totalCount - 1 && tmpVals[k + 1] < 100)
				{
					nextVal = tmpVals[k + 1];
					if(tmpRuns[k + 1] > 1)
						nextCount = tmpRuns[k + 1];
				}
				if(prevVal == nextVal && prevVal != -1)
				{
					out[buff2 - 1] = tmpRuns[k - 1] + tmpRuns[k + 1] + 1;
					// Absorbed neighbours are marked 100 so that a later 100 cell cannot absorb
					// the same run again.
					tmpVals[k - 1] = 100;
					tmpVals[k + 1] = 100;
					k++;
				} else
				if(prevVal >= 0 && prevCount > nextCount)
				{
					out[buff2 - 1]++;
				} else
				if(nextVal >= 0 && nextCount > 1)
				{
					out[buff2] = tmpRuns[k + 1] + 1;
					tmpVals[k + 1] = 100;
					k++;
					buff2++;
				} else
				{
					out[buff2] = tmpRuns[k];
					buff2++;
				}
			} else
			{
				out[buff2] = tmpRuns[k];
				buff2++;
			}

		// The returned array is the shared result field and is overwritten by the next call.
		int segs[] = result;
		for(int j = 0; j < buff2; j++)
			segs[j] = out[j];

		if(buff2 < segs.length)
			segs[buff2] = -1;
		return segs;
	}

}
