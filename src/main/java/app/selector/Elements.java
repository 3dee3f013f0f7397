/*
 * A list of elements with helpers that act on every entry: deep copy, joined outer HTML, and
 * calling remove on each.
 */
package app.selector;

import nodes.Element;
import util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class Elements extends ArrayList<Element> {

    public Elements() {
    }
    public Elements(int initialCapacity) {
        super(initialCapacity);
    }
	public Elements(List<Element> elements) {
		super(elements);
	}

    @Override
    public Elements clone() {
        // Fills the new list with each element's own clone rather than the same references.
        Elements clone = new Elements(size());
        for (Element e : this)
            clone.add(e.clone());
        return clone;
    }

	public Element first() {
		return isEmpty() ? null : get(0);
	}

	public String html() {
		StringBuilder sb = StringUtil.borrowBuilder();
		for (Element element : this) {
			// The newline goes only between entries, so there is no leading or trailing newline.
			if (sb.length() != 0)
				sb.append("\n");
			sb.append(element.outerHtml());
		}
		return StringUtil.releaseBuilder(sb);
	}

	public Elements detachAll() {
        for (Element e : this)
            e.remove();
		// Entries stay in this list after removal, so the caller can still use them.
		return this;
	}

	@Override
	public String toString() {
		return html();
	}
}
