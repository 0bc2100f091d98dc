/*
 * Finds runs of three or more equal values along the rows and columns of a square grid, and tests
 * adjacent swaps for whether they would create one. collectRuns splits a single line into run
 * lengths. markRuns feeds it every row and then every column, and labels cells of long runs,
 * merging labels where runs cross. findSwaps swaps each unblocked pair in a scratch copy, runs
 * markRuns on that copy and records the swaps that leave any label. Every method reuses
 * per-instance buffers, so calls on one instance must not overlap.
 */
package unnamed;

public class GridSolver {
  private int size;
  private int[][] markGrid;
  private int[] rowBuf;
  private int[][] tmpGrid;
  private int[][] swapGrid;
  private int[] runLens;
  private int[] runFlags;
  private int[] mergedLens;
  private int[] outRuns;

  public GridSolver(int n) {
    size = n;
    markGrid = new int[size][size];
    rowBuf = new int[size];
    tmpGrid = new int[size][size];
    swapGrid = new int[size * size][13];
    runLens = new int[size];
    runFlags = new int[size];
    mergedLens = new int[size];
    outRuns = new int[size];
  }

  /**
   * Replaces grid's values with labels: 0 for a cell in no run of three or more, and a shared
   * positive label for touching runs. Example: row 0 of 4,4,4,7 becomes 1,1,1,0, and a column run
   * through its first cell also takes 1.
   */
  public void markRuns(int[][] grid) {
    int[] row = rowBuf;
    int[][] marked = markGrid;
    clear(marked);
    // Next fresh label; the join branches undo the later increment, so it only advances for runs
    // that claim new cells.
    int mark = 1;
    for (int pass = 0; pass < 2; pass++) {
      for (int i = 0; i < size; i++) {
        for (int j = 0; j < size; j++) {
          int val;
          if (pass == 0) {
            val = grid[i][j];
          } else {
            val = grid[j][i];
          }
          // Value 101 always breaks a run
          if (val == 101) {
            row[j] = -1;
          } else {
            row[j] = val;
          }
        }
        // The result is collectRuns' shared outRuns buffer, valid until the next call; the run
        // lengths sum to the line length, so pos is each run's first cell.
        int[] runs = collectRuns(row);
        int pos = 0;
        int k = 0;
        // Ends at the -1 terminator or, when the line split into size runs and no terminator fit,
        // at the buffer's end.
        while (runs[k] >= 0) {
          if (runs[k] >= 3) {
            int len = runs[k];
            for (int idx = 0; idx < len; idx++) {
              if (pass == 0) {
                if (marked[i][idx + pos] == 0) {
                  marked[i][idx + pos] = mark;
                } else {
                  // Join a run crossing an already marked one
                  int assign = marked[i][idx + pos];
                  for (int x = 0; x < len; x++) {
                    marked[i][x + pos] = assign;
                  }
                  mark--;
                  break;
                }
              } else {
                if (marked[idx + pos][i] == 0) {
                  marked[idx + pos][i] = mark;
                } else {
                  int assign = marked[idx + pos][i];
                  for (int x = 0; x < len; x++) {
                    int old = marked[x + pos][i];
                    if (old != 0 && old != assign) {
                      // Merges both label groups over the whole grid, so an L or T shape crossing
                      // earlier row runs ends with a single label.
                      relabel(marked, old, assign);
                    }
                    marked[x + pos][i] = assign;
                  }
                  mark--;
                  break;
                }
              }
            }
            pos = pos + runs[k];
            mark++;
          } else {
            pos = pos + runs[k];
          }
          k++;
          if (k >= runs.length) break;
        }
      }
    }
    // Labels overwrite the caller's values, which is why findSwaps passes a scratch copy.
    copy(marked, grid);
  }

  private void relabel(int[][] g, int from, int to) {
    for (int i = 0; i < size; i++) {
      for (int j = 0; j < size; j++) {
        if (g[i][j] == from) {
          g[i][j] = to;
        }
      }
    }
  }

  private void clear(int[][] g) {
    int n = size;
    for (int i = 0; i < n; i++) {
      for (int j = 0; j < n; j++) {
        g[i][j] = 0;
      }
    }
  }

  private void copy(int[][] src, int[][] dst) {
    int n = size;
    for (int i = 0; i < n; i++) {
      for (int j = 0; j < n; j++) {
        dst[i][j] = src[i][j];
      }
    }
  }

  private boolean hasMatch(int[][] g) {
    boolean found = false;
    int n = size;
    for (int i = 0; i < n; i++) {
      for (int j = 0; j < n; j++) {
        if (g[i][j] > 0) {
          return true;
        }
      }
    }
    return found;
  }

  /**
   * Each filled row of out holds row, column and direction of the pair's first cell; unused rows
   * keep -1 in column 0, and the search ends once out is full.
   */
  public void findSwaps(int[][] grid, int[][] blocked, int[][] out) {
    int count = 0;
    int[][] tmp = tmpGrid;
    clear(tmp);
    int outLen = out.length;
    for (int i = 0; i < outLen; i++) {
      out[i][0] = -1;
    }
    int last = size - 1;
    // dir 0 tries horizontal swaps, dir 1 vertical ones
    for (int dir = 0; dir < 2; dir++) {
      for (int i = 0; i < size; i++) {
        for (int j = 0; j < last; j++) {
          int b1 = blocked[i][j];
          int b2 = blocked[i][j + 1];
          if (dir != 0) { b1 = blocked[j][i]; b2 = blocked[j + 1][i]; }
          if (b1 == -1 || b2 == -1) continue;
          // Recopied for every candidate because markRuns replaced tmp's values with labels.
          copy(grid, tmp);
          int t;
          if (dir == 0) {
            t = tmp[i][j]; tmp[i][j] = tmp[i][j + 1]; tmp[i][j + 1] = t;
          } else {
            t = tmp[j][i]; tmp[j][i] = tmp[j + 1][i]; tmp[j + 1][i] = t;
          }
          markRuns(tmp);
          if (hasMatch(tmp)) {
            out[count][0] = dir == 0 ? i : j;
            out[count][1] = dir == 0 ? j : i;
            out[count][2] = dir;
            count++;
            if (count >= out.length) {
              return;
            }
          }
        }
      }
    }
  }

  // Run lengths of a line, terminated by -1; value 100 joins adjacent runs
  private int[] collectRuns(int[] input) {
    int[] runs = runLens;
    int[] flags = runFlags;
    // 255 means no previous value, so the next cell always opens a new run; a -1 cell resets it
    // for the same reason.
    int prev = 255;
    int idx = -1;
    for (int i = 0; i < input.length; i++) {
      if (input[i] == -1) {
        idx++;
        runs[idx] = 1;
        flags[idx] = -1;
        prev = 255;
      } else if (input[i] == 100) {
        idx++;
        runs[idx] = 1;
        flags[idx] = 100;
        prev = input[i];
      } else if (input[i] != prev) {
        idx++;
        runs[idx] = 1;
        prev = input[i];
        flags[idx] = prev;
      } else {
        runs[idx]++;
      }
    }
    int count = idx + 1;
    int[] merged = mergedLens;
    int writeIdx = 0;
    int i = 0;
    // Merge pass examples: 5,5,100,5 gives runs 2,1,1 and becomes 4; 3,3,100,4,4,4 gives 2,1,3 and
    // becomes 2,4 because the right run is longer.
    while (i < count) {
      if (flags[i] == 100) {
        int leftLen = 0;
        int leftVal = -1;
        // leftLen and rightLen only count neighbours of two or more cells, but the equal-values
        // case joins even single cells.
        if (i > 0 && flags[i - 1] < 100) {
          leftVal = flags[i - 1];
          if (runs[i - 1] > 1) leftLen = runs[i - 1];
        }
        int rightLen = 0;
        int rightVal = -1;
        if (i < count - 1 && flags[i + 1] < 100) {
          rightVal = flags[i + 1];
          if (runs[i + 1] > 1) rightLen = runs[i + 1];
        }
        if (leftVal == rightVal && leftVal != -1) {
          merged[writeIdx - 1] = runs[i - 1] + runs[i + 1] + 1;
          // Marking used neighbours as 100 stops a following 100 from claiming the same run again.
          flags[i - 1] = 100;
          flags[i + 1] = 100;
          i++;
        } else if (leftVal >= 0 && leftLen > rightLen) {
          merged[writeIdx - 1]++;
        } else if (rightVal >= 0 && rightLen > 1) {
          merged[writeIdx] = runs[i + 1] + 1;
          flags[i + 1] = 100;
          i++;
          writeIdx++;
        } else {
          merged[writeIdx] = runs[i];
          writeIdx++;
        }
        i++;
        continue;
      } else {
        merged[writeIdx] = runs[i];
        writeIdx++;
      }
      i++;
    }
    int[] out = outRuns;
    int o = 0;
    while (o < writeIdx) {
      out[o] = merged[o];
      o++;
    }
    if (writeIdx < out.length) {
      out[writeIdx] = -1;
    }
    return out;
  }
}
