package stormy.pythian.model.instance;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An instance carrying its feature values, equal to another with the same values.
 */
public class Instance implements Serializable {

private static final long serialVersionUID = 1L;

private final double[] features;

public Instance (double... features) {
	// The array is kept as passed, not copied; changing it afterwards changes equals and hashCode
	// and breaks hash lookups.
	this.features = features;
}

@Override
public boolean equals (Object other) {
	return other instanceof Instance && Arrays.equals(features, ((Instance) other).features);
}

@Override
public int hashCode () {
	return Arrays.hashCode(features);
}

}
