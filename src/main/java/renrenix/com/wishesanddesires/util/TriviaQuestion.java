package renrenix.com.wishesanddesires.util;

/**
 * One answer button of a trivia question: its text, whether it is the correct one, and its index
 * before shuffling (0 for the correct answer).
 */
public class TriviaQuestion {
	public String answer;
	public boolean correct;
	/**
	 * The correct answer keeps index 0 wherever its button lands after shuffling.
	 */
	public int index;

	public TriviaQuestion(String answer, boolean correct, int index) {
		this.answer = answer;
		this.correct = correct;
		this.index = index;
	}
}
