public final class ViewLayout
{
  public int originX;
  public int originY;
  public boolean horizontal;

  public ViewLayout(boolean horizontal)
  {
    this.horizontal = horizontal;
    ViewLayout target;
    int y;
    if (this.horizontal) {
      this.originX = 25;
      target = this;
      y = 295;
    }
    else {
      this.originX = 215;
      target = this;
      y = 110;
    }
    target.originY = y;
  }
}
