package net.mivorio.dev446828.app530265;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveWeight implements Comparable {
    final ChooserHistoryModel owner;
    public final ResolveInfo resolveInfo;
    public float weight;

    public ResolveWeight(ChooserHistoryModel optionsModel, ResolveInfo info) {
        owner = optionsModel;
        resolveInfo = info;
    }

    public final int compareTo(Object other) {
        // Sorts by descending weight. For non-negative weights the bit patterns order like the
        // floats, so 2.0f sorts before 1.0f.
        return Float.floatToIntBits(((ResolveWeight) other).weight) - Float.floatToIntBits(weight);
    }

    /**
     * Only weight is compared. resolveInfo is ignored, so two targets with equal weight are equal.
     */
    public final boolean equals(Object other) {
        boolean result = true;
        if (this != other) {
            if (other == null) {
                result = false;
            } else if (getClass() != other.getClass()) {
                result = false;
            } else {
                ResolveWeight weight = (ResolveWeight) other;
                if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(weight.weight)) {
                    result = false;
                }
            }
        }
        return result;
    }

    public final int hashCode() {
        // 31 plus the weight's bits, so weight 0 hashes to 31.
        return Float.floatToIntBits(weight) + 31;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(resolveInfo.toString());
        // Prints the exact binary value, so 0.1f shows as 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }
}
