/*
 * Holds one saved wish; compareTo sorts by key alone, and visible starts true with no setter in
 * this class.
 */
package renrenix.com.wishesanddesires.util;

/**
 * A saved wish. to_db_save() joins the fields with "--_--" in the order Dbhandler.getUserWishes
 * reads them back: key, chance, wish, response_wizard, message, analysis, date.
 */
public class Wish implements Comparable<Wish> {
	int key;
	int chance;
	String wish;
	String response_wizard;
	String message;
	public String analysis;
	String date;
	boolean visible = true;

	public Wish(int key, int chance, String wish, String response_wizard, String message, String analysis, String date) {
		this.key = key;
		this.chance = chance;
		this.wish = wish;
		this.response_wizard = response_wizard;
		this.message = message;
		this.analysis = analysis;
		this.date = date;
	}

	public int getKey() {
		return key;
	}

	public int getChance() {
		return chance;
	}

	public String getWish() {
		return wish;
	}

	public String getResponse_wizard() {
		return response_wizard;
	}

	public String getMessage() {
		return message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Fields are joined by plain string concatenation, so a null field is written as the word
	 * null.
	 */
	public String to_db_save() {
		return key + "--_--" + chance + "--_--" + wish + "--_--" + response_wizard + "--_--" + message
				+ "--_--" + analysis + "--_--" + date;
	}

	@Override
	public int compareTo(Wish other) {
		// Integer.compare gives ascending keys without the overflow that subtracting keys could
		// cause; equal keys compare as 0.
		return Integer.compare(this.key, other.key);
	}
}
