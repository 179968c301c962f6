/**
 * Sets a fixed screen origin: (25, 295) when horizontal is true, otherwise (215, 110).
 */
public final class ViewLayout
{
  public int originX;
  public int originY;
  public boolean horizontal;

  public ViewLayout(boolean horizontal)
  {
    this.horizontal = horizontal;
    if (this.horizontal) {
      this.originX = 25;
      this.originY = 295;
    }
    else {
      this.originX = 215;
      this.originY = 110;
    }
  }
}
