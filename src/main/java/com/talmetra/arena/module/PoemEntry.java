/*
 * The Gson target for a day's poem: the author's resume, the body with its notes and translation,
 * and the quiz questions. Nothing sets these fields except reflection, so a key missing from the
 * JSON leaves its field null, and the nested keys must match resume, content, notes and
 * translation.
 */
package com.talmetra.arena.module;

import java.util.List;

/**
 * Today's poem: its author, its body and the quiz questions about it.
 */
public class PoemEntry {

	private PoemAuthor mPoemAuthor;
	private PoemBody mPoemBody;
	private List<Question> mQuestions;

	public PoemAuthor getmPoemAuthor() {
		return mPoemAuthor;
	}

	public PoemBody getmPoemBody() {
		return mPoemBody;
	}

	public List<Question> getmQuestions() {
		return mQuestions;
	}

	public static class PoemAuthor {
		private String resume;

		public String getResume() {
			return resume;
		}
	}

	public static class PoemBody {
		private String content;
		private String notes;
		private String translation;

		public String getContent() {
			return content;
		}

		public String getNotes() {
			return notes;
		}

		public String getTranslation() {
			return translation;
		}
	}
}
