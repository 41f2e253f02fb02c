package unnamed;

/** What CLDC 1.1's Math lacks. */
public final class MathUtil {
    private MathUtil() {
    }

    /**
     * Arctangent in radians, in [-PI/2, PI/2], from sqrt alone: atan(x) = PI/2 - atan(1/x) brings x
     * into [0, 1], two halvings atan(x) = 2 atan(x / (1 + sqrt(1 + x*x))) bring it under tan(PI/16),
     * and there the series x - x^3/3 + x^5/5 - ... is exact to double precision within 12 terms.
     * Infinities give +-PI/2, NaN gives NaN.
     */
    public static double atan(double x) {
        if (x != x) {
            return x;
        }
        boolean negative = x < 0;
        if (negative) {
            x = -x;
        }
        boolean inverted = x > 1;
        if (inverted) {
            x = 1 / x;
        }
        x = x / (1 + Math.sqrt(1 + x * x));
        x = x / (1 + Math.sqrt(1 + x * x));
        double square = x * x;
        double power = x;
        double sum = x;
        for (int n = 3; n <= 25; n += 2) {
            power *= -square;
            sum += power / n;
        }
        sum *= 4;
        if (inverted) {
            sum = Math.PI / 2 - sum;
        }
        return negative ? -sum : sum;
    }
}
