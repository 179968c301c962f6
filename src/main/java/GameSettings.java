/**
 * Holds one player's display positions and score: mode 0 starts the score at 301 and any other
 * mode at 0. reset restores that start and clears throwCount.
 */
public final class GameSettings
{
  public int nameY = 83;
  public int score = 301;
  public int throwCount;
  public String label;
  public int scoreX;
  public int nameX;
  public int scoreY = 15;

  public GameSettings(int mode) {
    // Only modes 0 and 1 set positions; any other mode leaves scoreX and nameX at 0 and label
    // null.
    switch (mode)
    {
    case 0:
      this.label = "";
      this.scoreX = 75;
      this.nameX = 34;
      return;
    case 1:
      this.label = "";
      this.scoreX = 130;
      this.nameX = 210;
    }
  }

  public final void reset(int mode)
  {
    this.score = (mode == 0 ? 301 : 0);
    this.throwCount = 0;
  }
}
