/*
 * Runs an evaluator over the tree under a root element in two ways: select walks the tree with a
 * CollectingVisitor and gathers each matching element in traversal order, while selectFirst uses a
 * FirstMatchVisitor as a filter that halts the walk at the first match. Both visitors pass the
 * original root to matches along with the current node, so evaluators can judge a node relative to
 * it. Nodes that are not elements are never tested.
 */
package app.selector;

import nodes.Element;
import nodes.Node;

abstract public class Selector {

	public static Elements select(Evaluator evaluator, Element root) {
        Elements elements = new Elements();
        NodeTraversor.traverse(new CollectingVisitor(root, elements, evaluator), root);
        return elements;
    }

    public static Element selectFirst(Evaluator evaluator, Element root) {
        FirstMatchVisitor firstMatch = new FirstMatchVisitor(root, evaluator);
        NodeTraversor.filter(firstMatch, root);
        // Null when nothing matched, because match starts null and is set only just before STOP.
        return firstMatch.match;
    }

    private static class CollectingVisitor implements NodeVisitor {
        private final Evaluator evaluator;
        private final Elements elements;
        private final Element root;

        CollectingVisitor(Element root, Elements elements, Evaluator evaluator) {
            this.root = root;
            this.elements = elements;
            this.evaluator = evaluator;
        }

        @Override
        public void head(Node node, int depth) {
            // Text and other non-element nodes are passed over.
            if (node instanceof Element) {
                Element el = (Element) node;
                if (evaluator.matches(root, el))
                    elements.add(el);
            }
        }

        @Override
        public void tail(Node node, int depth) {
        }
    }

    private static class FirstMatchVisitor implements NodeFilter {
        /**
         * Written by head when a match is found and read by selectFirst once filtering returns.
         */
        private Element match = null;
        private final Evaluator evaluator;
        private final Element root;

        FirstMatchVisitor(Element root, Evaluator evaluator) {
            this.root = root;
            this.evaluator = evaluator;
        }

        // stops the traversal at the first matching element
        @Override
        public FilterResult head(Node node, int depth) {
            if (node instanceof Element) {
                Element el = (Element) node;
                if (evaluator.matches(root, el)) {
                    match = el;
                    return FilterResult.STOP;
                }
            }
            return FilterResult.CONTINUE;
        }

        @Override
        public FilterResult tail(Node node, int depth) {
            // Stopping is decided only in head.
            return FilterResult.CONTINUE;
        }
    }

}
