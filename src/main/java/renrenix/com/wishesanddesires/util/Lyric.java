/*
 * Holds a titled text in two parts, optionally with English and Spanish wiki values, or an errata
 * entry with a URL. Sorting compares title_orig, which only the errata constructor sets, so all
 * other entries compare equal with their empty value.
 */
package renrenix.com.wishesanddesires.util;

public class Lyric implements Comparable<Lyric>{
	public String title;
	public String part1 = "";
	public String part2 = "";
	public String title_orig = "";
	public boolean errata = false;
	boolean wiki = false;
	public String url = "";
	public String wiki_en = "";
	public String wiki_es = "";
	
	public Lyric(String title, String part1, String part2) {
		this.part1 = part1;
		this.part2 = part2;
		this.title = title;
	}
	
	/**
	 * The boolean parameter is not read. It only keeps this signature separate from the
	 * three-string constructor.
	 */
	public Lyric(String title, String wiki_en, String wiki_es, boolean x) {
		this.title = title;
		this.wiki_en = wiki_en;
		this.wiki_es = wiki_es;
		this.wiki=true;
	}
	
	public Lyric(String title, String wiki_en, String wiki_es, String part1, String part2) {
		this.part1 = part1;
		this.part2 = part2;
		this.wiki_en = wiki_en;
		this.wiki_es = wiki_es;
		this.title = title;
		this.wiki=true;
	}
	
	//ERRRATA
	public Lyric(String title, String url) {
		this.title = title;
		this.url = url;
		this.errata=true;
		title_orig = title;
	}
	
	@Override
	public int compareTo(Lyric other) {
		return this.title_orig.compareTo(other.title_orig);
	}
}
