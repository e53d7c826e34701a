/*
 * Builds lists of randomly generated arithmetic questions, each a CaculatorModel holding a
 * question string ending in "=" and its integer answer. initGameDataByType picks the operand
 * limit, the operators and the counts from a game type number, then combines the private
 * generators. Each generator draws operands in a loop and drops any draw whose answer breaks its
 * rules. It keeps a question only if isExist finds no equal subject in its own list, so it runs
 * until the requested count of distinct questions exists. The main method only prints a sample of
 * mixed multiply-and-divide questions.
 */
package com.talmetra.game.caculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 公共工具类，加法、减法、加减法混算、乘法、除法、乘除法混算
 */
public class CaculatorUtils {
	
	public final static int MIN_0 = 0;
	public final static int MIN_1 = 1;
	public final static int MAX_20 = 20;
	public final static int MAX_100 = 100;
	
	/**
	 * Types 0 and 1 give 7 subtraction, 7 addition and 6 mixed questions, 20 in total, shuffled
	 * together, with limits 20 and 100. Types 2 and 3 give 20 multiplication questions with those
	 * limits, and type 4 gives 20 multiply-then-divide questions. Any other type returns an empty
	 * list.
	 */
	public static List<CaculatorModel> initGameDataByType(int gameType){
		List<CaculatorModel> mList = new ArrayList<CaculatorModel>();
		switch (gameType) {
		case 0:
			List<CaculatorModel> subtraction = subtraction(MIN_0, MAX_20, 7);
			mList.addAll(subtraction);
			List<CaculatorModel> addition = addition(MIN_0, MAX_20, 7);
			mList.addAll(addition);
			List<CaculatorModel> addAndSubtract = addAndSubtract(MIN_0, MAX_20, 6);
			mList.addAll(addAndSubtract);
			Collections.shuffle(mList);
			break;
		case 1:
			List<CaculatorModel> bsubtraction = subtraction(MIN_0, MAX_100, 7);
			mList.addAll(bsubtraction);
			List<CaculatorModel> baddition = addition(MIN_0, MAX_100, 7);
			mList.addAll(baddition);
			List<CaculatorModel> baddAndSubtract = addAndSubtract(MIN_0, MAX_100, 6);
			mList.addAll(baddAndSubtract);
			Collections.shuffle(mList);
			break;
		case 2:
			mList = multiplication(MIN_1, MAX_20, 20);
			break;
		case 3:
			mList = multiplication(MIN_1, MAX_100, 20);
			break;
		case 4:
			mList = multiplicationAndDivision(MIN_1, MAX_100, 20);
			break;
		default:
			break;
		}
		return mList;
	}
	
	
	/**
	 * Draws three pairwise distinct operands and forms i+j-k; when that would be negative, the
	 * subject is rewritten as k-i-j with the same magnitude as answer. Example: i=3, j=4, k=12
	 * gives 7-12=-5, so the subject becomes "12-3-4=" with answer 5.
	 */
	private static List<CaculatorModel> addAndSubtract(int min, int max, int number) {
		List<CaculatorModel> mList = new ArrayList<CaculatorModel>();
		while(mList.size() < number) {
			Random random = new Random();
			// nextInt(max) yields 0 to max-1, and the modulo by max-min+1 leaves that unchanged.
			// So with min 0 and max 20 operands run 0 to 19, and with min 1 and max 100 they run 1
			// to 100.
			int i = random.nextInt(max) % (max - min + 1) + min;
			int j = random.nextInt(max) % (max - min + 1) + min;
			int k = random.nextInt(max) % (max - min + 1) + min;
			if(i != j && i != k && j != k) {
				int v = i + j;
				String s1 = i + "+" + j + "-" + k + "="; 
				int ix = v - k;
				if(ix < 0) {
					s1 = k + "-" + i + "-" + j + "=";
				}
				int rightValue = Math.abs(ix);
				CaculatorModel mCaculatorModel = new CaculatorModel();
				if(rightValue <= max) {
					mCaculatorModel.setmAnswer(rightValue);
					mCaculatorModel.setmSubject(s1);
					if(!isExist(mList, mCaculatorModel)) {
						mList.add(mCaculatorModel);
					}
				}
			}
			
		}
		return mList;
	}
	
	/**
	 * Sums above max are drawn again, so with max 20 a draw of 12 and 15 (27) is rejected while 12
	 * and 8 (20) is kept.
	 */
	private static List<CaculatorModel> addition(int min, int max, int number) {
		List<CaculatorModel> mList = new ArrayList<CaculatorModel>();
		while(mList.size() < number) {
			CaculatorModel mCaculatorModel = new CaculatorModel();
			Random random = new Random();
			int i = random.nextInt(max) % (max - min + 1) + min;
			int j = random.nextInt(max) % (max - min + 1) + min;
		    String string = i + "+" + j + "="; 
		    mCaculatorModel.setmSubject(string);
			int answer = i + j;
			if(answer <= max) {
				mCaculatorModel.setmAnswer(answer);
				if(!isExist(mList, mCaculatorModel)) {
					mList.add(mCaculatorModel);
				}
			}
		}
		return mList;
	}
	
	private static List<CaculatorModel> subtraction(int min, int max, int number) {
		List<CaculatorModel> mList = new ArrayList<CaculatorModel>();
		while(mList.size() < number) {
			CaculatorModel mCaculatorModel = new CaculatorModel();
			Random random = new Random();
			int i = random.nextInt(max) % (max - min + 1) + min;
			int j = random.nextInt(max) % (max - min + 1) + min;
			// Swapping puts the larger operand first so the answer is never negative.
			if(j > i) {
				int temp = i;
				i = j;
				j = temp;
			}
		    String string = i + "-" + j + "="; 
		    mCaculatorModel.setmSubject(string);
			int answer = i - j;
			if(answer <= max) {
				mCaculatorModel.setmAnswer(answer);
				if(!isExist(mList, mCaculatorModel)) {
					mList.add(mCaculatorModel);
				}
			}
		}
		return mList;
	}
	
	/**
	 * Only products up to max are kept; with min 1 and max 20, 4×5=20 is accepted and 5×5=25 is
	 * drawn again.
	 */
	private static List<CaculatorModel> multiplication(int min, int max, int number) {
		List<CaculatorModel> mList = new ArrayList<CaculatorModel>();
		while(mList.size() < number) {
			CaculatorModel mCaculatorModel = new CaculatorModel();
			Random random = new Random();
			int i = random.nextInt(max) % (max - min + 1) + min;
			int j = random.nextInt(max) % (max - min + 1) + min;
			int answer = i * j; 
			if(answer <= max) {
				String string = i + "×" + j + "="; 
				mCaculatorModel.setmAnswer(answer);
				mCaculatorModel.setmSubject(string);
				if(!isExist(mList, mCaculatorModel)) {
					mList.add(mCaculatorModel);
				}
			}
			
		}
		return mList;
	}
	
	private static List<CaculatorModel> division(int min, int max, int number) {
		List<CaculatorModel> mList = new ArrayList<CaculatorModel>();
		while(mList.size() < number) {
			CaculatorModel mCaculatorModel = new CaculatorModel();
			Random random = new Random();
			int i = random.nextInt(max) % (max - min + 1) + min;
			int j = random.nextInt(max) % (max - min + 1) + min;
			// Keeps only exact divisions so answers are whole numbers; the j != 0 test rules out
			// division by zero when min is 0.
			if(j != 0 && i % j == 0) {
				int answer = i / j; 
				if(answer <= max) {
					String string = i + "÷" + j + "="; 
					mCaculatorModel.setmAnswer(answer);
					mCaculatorModel.setmSubject(string);
					if(!isExist(mList, mCaculatorModel)) {
						mList.add(mCaculatorModel);
					}
				}
			}
			
		}
		return mList;
	}
	
	private static List<CaculatorModel> multiplicationAndDivision(int min, int max, int number) {
		List<CaculatorModel> mList = new ArrayList<CaculatorModel>();
		while(mList.size() < number) {
			Random random = new Random();
			int i = random.nextInt(max) % (max - min + 1) + min;
			int j = random.nextInt(max) % (max - min + 1) + min;
			int k = random.nextInt(max) % (max - min + 1) + min;
			// Requires three distinct operands, a product i*j divisible by k, and a quotient no
			// larger than max. For example 6, 4 and 3 give "6×4÷3=" with answer 8, while 5, 4 and
			// 3 are drawn again because 20 is not divisible by 3.
			if(k != 0 && i != j && i != k && j != k) {
				int v = i * j;
				if(v % k == 0) {
					int rightValue = v / k;
					if(rightValue <= max) {
						CaculatorModel mCaculatorModel = new CaculatorModel();
						String s1 = i + "×" + j + "÷" + k + "=";
						mCaculatorModel.setmAnswer(rightValue);
						mCaculatorModel.setmSubject(s1);
				    	if(!isExist(mList, mCaculatorModel)) {
				    		mList.add(mCaculatorModel);
				    	}
					}
				}
			}
			
		}
		return mList;
	}
	
	/**
	 * Matches on the subject string only, so two models count as the same question whenever their
	 * text is equal, whatever their answers.
	 */
	private static boolean isExist(List<CaculatorModel> mList, CaculatorModel m) {
		boolean result = false;
		for(CaculatorModel ca : mList){
			if(ca.getmSubject().equals(m.getmSubject())) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	
	
	/**
	 * Runs the generators outside the app and prints each mixed multiply-and-divide question
	 * followed by its answer.
	 */
	public static void main(String[] args) {
		List<CaculatorModel> all = new ArrayList<CaculatorModel>();
		List<CaculatorModel> subtraction = subtraction(MIN_0, MAX_20, 7);
		all.addAll(subtraction);
		List<CaculatorModel> addition = addition(MIN_0, MAX_20, 7);
		all.addAll(addition);
		List<CaculatorModel> addAndSubtract = addAndSubtract(MIN_0, MAX_20, 6);
		all.addAll(addAndSubtract);
		Collections.shuffle(all);
		
		multiplication(MIN_0, MAX_20, 20);
		List<CaculatorModel> multiplication6 = multiplication(MIN_1, MAX_100, 100);
		Collections.shuffle(multiplication6);
		multiplication6.subList(0, 20);
		division(MIN_1, MAX_100, 100);
		List<CaculatorModel> multiplicationAndDivision = multiplicationAndDivision(MIN_1, MAX_20, 20);
		for(CaculatorModel model : multiplicationAndDivision){
			System.out.println(model.getmSubject() + model.getmAnswer());
		}
		
	}

}
