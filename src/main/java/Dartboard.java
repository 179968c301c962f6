/**
 * Scores a point on a board image whose centre is at (90, 90). scoreAt picks a sector from the
 * integer slope y/x and a ring from the integer distance, then looks the sector up in points.
 * proximityScore grades the same distance on its own scale. topHalfValue and bottomHalfValue
 * classify a number by its position in points, and distances come from isqrt, which uses integers
 * only.
 */
public final class Dartboard
{
  /**
   * Sector numbers by index: scoreAt uses indices 0-9 on one side of the horizontal and 10-19 on
   * the other.
   */
  public static int[] points = { 13, 4, 18, 1, 20, 5, 12, 9, 14, 11, 8, 16, 7, 19, 3, 17, 2, 15, 10, 6 };

  public Dartboard()
  {
  }

  public static int scoreAt(int x, int y)
  {
    // Makes coordinates relative to the centre at (90, 90).
    x -= 90;
    y -= 90;

    int ring;
    int distance = distanceFromCenter(x, y);
    int sector = 0;
    // A point straight above or below the centre has no slope, so it gets sector 4, the one slopes
    // beyond ±6313 also get.
    if (x == 0)
    {
      sector = 4;
    }
    else {
      // Slope scaled by 1000, compared against the tangents of the sector borders
      int slope = 1000 * y / x;
      // For example, x=10 and y=7 give a slope of 700, which falls in sector 1.
      if ((slope >= 158) && (slope < 509)) { sector = 0;
      } else if ((slope >= 509) && (slope < 1000)) { sector = 1;
      } else if ((slope >= 1000) && (slope < 1962)) { sector = 2;
      } else if ((slope >= 1962) && (slope < 6313)) { sector = 3;
      } else if ((slope >= 6313) || (slope < -6313)) { sector = 4;
      } else if ((slope >= -6313) && (slope < -1962)) { sector = 5;
      } else if ((slope >= -1962) && (slope < -1000)) { sector = 6;
      } else if ((slope >= -1000) && (slope < -509)) { sector = 7;
      } else if ((slope >= -509) && (slope < -158)) { sector = 8;
      } else if ((slope >= -158) && (slope < 158)) sector = 9;
    }
    // The lower half of the board uses the second set of ten sectors
    if (((y < 0) && (sector != 9)) || ((sector == 9) && (x > 0)))
    {
      // Adds 10 when y is negative. Sector 9, which straddles the horizontal, is split by the sign
      // of x instead; for example, sector 1 at y=-7 becomes sector 11.
      sector += 10;
    }
    // Multipliers 4 and 5 come only from the two innermost distances and score a fixed 25 or 50,
    // whatever the sector.
    if ((ring = ringMultiplier(distance)) == 4) {
      return 25;
    }
    if (ring == 5)
      return 50;
    // Off the board the multiplier is 0, so the score is 0. For example, a sector worth 20 at
    // distance 42 scores 60.
    return points[sector] * ring;
  }

  /**
   * Distance under 3 gives 5 and under 6 gives 4; 39-44 gives 3 and 64-70 gives 2. Other distances
   * up to 70 give 1, and 71 or more gives 0.
   */
  private static int ringMultiplier(int distance)
  {
    if (distance < 3)
      return 5;
    if (distance < 6)
      return 4;
    if (distance < 71)
    {
      if ((distance < 6) || (distance >= 39)) { if ((distance < 45) || (distance >= 64))
        {
          if ((distance < 39) || (distance > 45)) { if ((distance < 64) || (distance > 70))
            {
              return -1;
            }return 2; }
          return 3;
        }return 1; }
      return 1;
    }

    return 0;
  }

  private static int distanceFromCenter(int dx, int dy)
  {
    // Truncated Euclidean distance; for example, (3, 4) gives 5.
    return isqrt(dx * dx + dy * dy);
  }

  /**
   * Returns 0 when the number sits at indices 4-14 of points, and 60 otherwise, including a number
   * absent from points.
   */
  public static int topHalfValue(int number)
  {
    int index;
    if (((index = indexInBoard(number)) >= 4) && (index <= 14))
      return 0;
    return 60;
  }

  private static int indexInBoard(int number)
  {
    // The first match wins; -1 means the number is not in points.
    for (int i = 0; i < points.length; i++) {
      if (number == points[i])
        return i;
    }
    return -1;
  }

  /**
   * Returns 60 for indices 0-10 and 0 otherwise, so an absent number gives 0.
   */
  public static int bottomHalfValue(int number)
  {
    int index;
    if (((index = indexInBoard(number)) >= 0) && (index <= 10))
      return 60;
    return 0;
  }

  public static int proximityScore(int x, int y)
  {
    x -= 90;
    y -= 90;

    int distance;
    // Beyond distance 90 nothing scores. Up to 4 gives 12, under 12 gives 11 and under 30 gives
    // 10; past that the formula falls from 8 at distance 30 to 0 at 90, for example 4 at distance
    // 60.
    if ((distance = distanceFromCenter(x, y)) > 90) {
      return 0;
    }
    if (distance <= 4) {
      return 12;
    }
    if (distance < 12) {
      return 11;
    }
    if (distance < 21) {
      return 10;
    }
    if (distance < 30) {
      return 10;
    }
    return 12 - (distance * 10) / 75;
  }

  // Integer square root, computed digit by digit over pairs of decimal digits
  private static int isqrt(int value)
  {
    // place ends as the largest power of 100 not above value; a value of 0 leaves it 0, and the
    // result is 0.
    int place = 0;
    int scale = 1;
    for (int rest = value; rest > 0; rest = value / scale) {
      place = scale;
      scale *= 100;
    }

    int root = 0;

    // Each pass adds one decimal digit to root, choosing the largest digit whose square stays
    // within value / place. For example, 2500 first gets root 5 from prefix 25, then tries 50-59
    // against 2500 and keeps 50.
    while (place > 0) {
      int prefix = value / place;
      int base = root * 10;
      for (int digit = base; digit < base + 10 && digit * digit <= prefix; digit++) {
        root = digit;
      }
      place /= 100;
    }

    return root;
  }
}
