// Built first by Dart.startApp; the MIDlet itself creates and starts the canvas.
public final class AppInitializer
{
  public AppInitializer(Dart midlet)
  {
  }
}
