/*
 * Combines several evaluators into one test: the And variant matches an element only when every
 * held evaluator matches, and the Or variant matches when at least one does. The evaluators list
 * and the cached count are shared state, and matches loops only up to count, so each change to the
 * list must be followed by updateCount. last and replaceLast let a caller read or swap the most
 * recently added evaluator in place.
 */
package app.selector;

import nodes.Element;
import util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

abstract class CombiningEvaluator extends Evaluator {
	/**
	 * Cached size of evaluators; entries past it are invisible to matches until updateCount runs.
	 */
	int count = 0;
	final ArrayList<Evaluator> evaluators = new ArrayList<Evaluator>();

	/**
	 * Needs at least one evaluator: with count 0 the index is -1 and set throws.
	 */
	void replaceLast(Evaluator replacement) {
		evaluators.set(count - 1, replacement);
	}

	Evaluator last() {
		return (count > 0) ? evaluators.get(count - 1) : null;
	}

	void updateCount() {
		this.count = this.evaluators.size();
	}

	static final class AndEvaluator extends CombiningEvaluator {
		AndEvaluator(Collection<Evaluator> evaluators) {
			super(evaluators);
		}

		AndEvaluator(Evaluator... evaluators) {
			this(Arrays.asList(evaluators));
		}

		@Override
		public boolean matches(Element root, Element node) {
			// Stops at the first failing evaluator; with no evaluators the loop is skipped and the
			// result is true.
			for (int i = 0; i < count; i++) {
				Evaluator s = evaluators.get(i);
				if (!s.matches(root, node))
					return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return StringUtil.join(evaluators, " ");
		}
	}

	static final class OrEvaluator extends CombiningEvaluator {
		OrEvaluator(Collection<Evaluator> evaluators) {
			if (this.count > 1)
				this.evaluators.add(new AndEvaluator(evaluators));
			else
				this.evaluators.addAll(evaluators);

			// Refreshes count so that matches sees the evaluators just added.
			updateCount();
		}

		OrEvaluator(Evaluator... evaluators) {
			this(Arrays.asList(evaluators));
		}
		OrEvaluator() {
			super();
		}

		@Override
		public boolean matches(Element root, Element node) {
			// Stops at the first passing evaluator; with no evaluators the result is false.
			for (int i = 0; i < count; i++) {
				Evaluator s = evaluators.get(i);
				if (s.matches(root, node))
					return true;
			}
			return false;
		}

		public void addEvaluator(Evaluator evaluator) {
			this.evaluators.add(evaluator);
			updateCount();
		}

		@Override
		public String toString() {
			return StringUtil.join(evaluators, ", ");
		}
	}

	CombiningEvaluator() {
		super();
	}

	CombiningEvaluator(Collection<Evaluator> evaluators) {
		this();
		this.evaluators.addAll(evaluators);
		updateCount();
	}

}
