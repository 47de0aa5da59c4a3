/*
 * Holds the per-field weights and per-outcome factors that AbstractConfidence combines; rows
 * follow the Confidence field indexes and factor columns follow the ConfidenceFieldStatus outcomes
 * SUCCESS, CHANGED, FILLED, FAILURE.
 */
package com.pb.geocode.metadata.conf;

/**
 * Default confidence context.
 * 
 */
public class ConfidenceContext {

	/**
	 * The seven weights sum to 1.0, so all factors at 1.0 give confidence 100.
	 */
	protected static final float[] DEFAULT_WEIGHT = new float[] {
			/* state */0.15f,
			/* county	 */0.10f,
			/* city */0.10f,
			/* postCode */0.15f,
			/* street */0.30f,
			/* number */0.15f,
			/* apartment number */0.05f,
	};

	private static final float[][] DEFAULT_FACTOR = new float[][] {
			/* state */{ 1.0f, 0.5f, 0.75f, 0.0f, },
			/* county */{ 1.0f, 0.5f, 0.75f, 0.0f, },
			/* city */{ 1.0f, 0.5f, 0.75f, 0.0f, },
			/* post code */{ 1.0f, 0.25f, 1.0f, 0.0f, },
			/* street */{ 1.0f, 0.5f, 0.75f, 0.0f, },
			/* number */{ 1.0f, 0.0f, 0.75f, 0.0f, },
			/* apartment number */{ 1.0f, 0.5f, 0.75f, 0.0f, },
			};

	private float[] weight;

	private float[][] factor;

	public ConfidenceContext() {
		this(DEFAULT_WEIGHT, DEFAULT_FACTOR);
	}

	private ConfidenceContext(float[] weight, float[][] factor) {
		this.weight = weight;
		this.factor = factor;
	}

	public float getWeight(int field) {
		return this.weight[field];
	}

	public float getFactor(int field, int outcome) {
		// A negative outcome yields -1.0, which AbstractConfidence treats as an excluded field;
		// postCode CHANGED (1) gives 0.25.
		return (outcome < 0) ? -1.0f : factor[field][outcome];
	}

}
