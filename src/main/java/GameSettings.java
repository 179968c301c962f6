public final class GameSettings
{
  public int speed = 83;
  public int primaryCode = 301;
  public int resetCount;
  public String label;
  public int size;
  public int offset;
  public int limit = 15;

  public GameSettings(int mode) {
    switch (mode)
    {
    case 0:
      this.label = "";
      this.size = 75;
      this.offset = 34;
      return;
    case 1:
      this.label = "";
      this.size = 130;
      this.offset = 210;
    }
  }

  public final void reset(int mode)
  {
    this.primaryCode = (mode == 0 ? 301 : 0);
    this.resetCount = 0;
  }
}
