/*
 * Checks Dartboard's two static scoring functions at board points: scoreAt for sectors, the treble
 * and double rings, both bulls and misses, and proximityScore for its distance bands, down to 0
 * far from the bull.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

// The board's rules; (90, 90) is the bull, y upwards
public class DartboardTest
{
  @Test
  public void scoreAtSectorsRingsAndBull()
  {
    assertEquals(20, Dartboard.scoreAt(90, 110));
    assertEquals(3, Dartboard.scoreAt(90, 70));
    assertEquals(6, Dartboard.scoreAt(110, 90));
    assertEquals(11, Dartboard.scoreAt(70, 90));
    // 41 above the bull lies in the treble ring of sector 20, 67 in its double ring, and 71 is off
    // the board.
    assertEquals(60, Dartboard.scoreAt(90, 131));
    assertEquals(40, Dartboard.scoreAt(90, 157));
    assertEquals(0, Dartboard.scoreAt(90, 161));
    assertEquals(25, Dartboard.scoreAt(94, 90));
    assertEquals(50, Dartboard.scoreAt(90, 90));
    assertEquals(0, Dartboard.scoreAt(0, 0));
  }

  @Test
  public void proximityScoreBands()
  {
    assertEquals(12, Dartboard.proximityScore(94, 90));
    assertEquals(11, Dartboard.proximityScore(98, 90));
    assertEquals(10, Dartboard.proximityScore(90, 115));
    assertEquals(4, Dartboard.proximityScore(150, 90));
    assertEquals(0, Dartboard.proximityScore(90, 0));
    assertEquals(0, Dartboard.proximityScore(0, 0));
  }
}
