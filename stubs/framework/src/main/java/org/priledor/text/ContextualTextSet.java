/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.text;

/**
 * The versions of one text, e.g. one per language.
 */
public class ContextualTextSet {
	private final ContextualText[] texts;

	public ContextualTextSet(ContextualText[] texts) {
		this.texts = texts.clone();
	}

	public ContextualText[] getTexts() {
		return texts.clone();
	}

	/**
	 * @return the first text in that language, or null when there is none
	 */
	public ContextualText getText(String language) {
		for (ContextualText text : texts) {
			if (language.equals(text.getLanguage())) {
				return text;
			}
		}
		return null;
	}
}
