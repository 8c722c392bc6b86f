/*
 * Turns server response text into model arrays, with parse choosing the converter by
 * ApiManager.RequestType. Some converters read real JSON arrays or objects. Others use Firstparse
 * or FirstparseStatic, a character scan that cuts the text into separate {...} objects. Most parse
 * failures are swallowed and reported as null or as an empty array, and which of the two depends
 * on the type. Winner responses are reshaped into grouped lists, each with a header row and each
 * winner's time gap to its group's leader.
 */
package com.dravitro.ilank.goldfish.repositories;

import com.dravitro.ilank.goldfish.models.BaseLine;
import com.dravitro.ilank.goldfish.models.Combine;
import com.dravitro.ilank.goldfish.models.Comment;
import com.dravitro.ilank.goldfish.models.CompSection;
import com.dravitro.ilank.goldfish.models.EnrollmentAndComp;
import com.dravitro.ilank.goldfish.models.LineInChipAllTimes;
import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInEstimation;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.ParticipantWithCompLine;
import com.dravitro.ilank.goldfish.models.SelfieImg;
import com.dravitro.ilank.goldfish.models.Winner;
import com.dravitro.ilank.goldfish.utils.Culculator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJason {

	/**
	 * Returns null for a type with no case. noResponse yields an empty array. The main and combine
	 * results go through LineInMain.setUnion before they are returned.
	 */
	public static BaseLine[] parse(String response, ApiManager.RequestType requestType){
		switch (requestType){

			case main:
				return LineInMain.setUnion(JasonToLineInMain(response));
			case combine:
				Combine c = JasonToCombine(response);
				// JasonToCombine returns null on any exception, and that null is passed through
				// before setUnion is applied.
				if(c == null)
					return null;
				c.lineInMain = LineInMain.setUnion(c.lineInMain );
				return new Combine[]{c};
			case enrollment :
				return JasonToLineInEnrollment(response);
			case chipAllTimes:
				return JasonToLineInChipAllTimes(response);
			case enrollmentBig:
				return JasonToLineInEnrollmentBigSearch(response);
			case sectionsAndRolls:
				// Always a one-element array, because JasonToSectionsAndRolls builds a Combine
				// even from empty input.
				return new Combine[] {JasonToSectionsAndRolls(response)};
			case comments:
				return JasonToComments(response);
			case winner:
				return jasonToWinner(response);
			case estimation:
				// Any exception from the array or from a LineInEstimation constructor turns into
				// null here.
				try{
				return jasonToLineInEstimation(response);
				} catch (Exception e){}
				return null;
			case selfieImg:
				return jasonToSelfieImgs(response);
			case noResponse:
				return new BaseLine[0];
			case enrollmentAndComp:
				return jasonToEnrollmentAndComp(response);

		}
		return null;
	}

	private static BaseLine[] jasonToEnrollmentAndComp(String response) {
		try {
			return EnrollmentAndComp.instantiateArray(new JSONObject(response));
		} catch (Exception e){}
		// On failure this converter returns an empty array, not null.
		return new EnrollmentAndComp[0];
	}

	/**
	 * Throws on malformed JSON; parse catches it for the estimation type.
	 */
	private static BaseLine[] jasonToLineInEstimation(String response) throws JSONException {
		JSONArray jsonArray = new JSONArray(response);
		LineInEstimation[] result = new LineInEstimation[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			result[i] = new LineInEstimation(jsonArray.getJSONObject(i));
		}
		return result;
	}

	private static BaseLine[] jasonToSelfieImgs(String response) {
		try {
			JSONArray jsonArray = new JSONArray(response);
			SelfieImg[] result = new SelfieImg[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				result[i] = new SelfieImg(jsonArray.getJSONObject(i));
			}
			return result;
		} catch (JSONException e) {e.printStackTrace();}
		return null;
	}

	/**
	 * Roll winners are grouped by sex and section winners by section, and each group's first
	 * element is its leader. After that, gaps are filled in, a header is prepended to each group,
	 * and the groups are flattened into one array. A missing "rollWinners" or "sectionWinners"
	 * key, or malformed JSON, gives null.
	 */
	public static  Winner[]  jasonToWinner(String response)
	{
		LinkedList<LinkedList<Winner>> winnersMatrix = new LinkedList<>();
		try {

			JSONObject jsonObject = new JSONObject(response);
			JSONArray rollWinners = jsonObject.getJSONArray("rollWinners");
			JSONArray sectionWinners = jsonObject.getJSONArray("sectionWinners");

			for (int i = 0; i < rollWinners.length(); i++) {
				Winner winner = new Winner(rollWinners.getJSONObject(i), Winner.WinnerType.rollWinners);
				insertToMarix(winnersMatrix, winner);
			}

			for (int i = 0; i < sectionWinners.length(); i++) {
				Winner winner = new Winner(sectionWinners.getJSONObject(i), Winner.WinnerType.sectionWinners);
				insertToMarix(winnersMatrix, winner);
			}





		for (LinkedList<Winner> list: winnersMatrix) {
			Winner leader = list.getFirst();
			// The leader's own gap is fixed at zero.
			leader.efresh = "+0:00:00";
			for(int i=1; i<list.size(); i++ ){
				Winner winner = list.get(i);
				// Both scores get ".00" appended before going to Culculator.sandwich, and the
				// first character of the result is then replaced with "+".
				winner.efresh = Culculator.sandwich( leader.getLeaderScore() + ".00", winner.getLeaderScore() + ".00");
				winner.efresh = "+" + winner.efresh.substring(1);
			}
		}


		// Headers are prepended only after the gaps are computed, so the gap loop above still sees
		// the leader at index 0. Roll groups are titled with the sex description and step name;
		// section groups use the section name.
		for (LinkedList<Winner> list: winnersMatrix) {
			Winner leader  = list.getFirst();
			String title = leader.type == Winner.WinnerType.rollWinners ?
					leader.getSexDescription() + " " +  leader.leaderStepName :
					leader.sectionName;
			Winner header = new Winner(Winner.WinnerType.header,title);
			list.addFirst(header);

		}

		// The array is sized from the group sizes, and these sizes now include one header per
		// group.
		int length = 0;
		for (Iterator<LinkedList<Winner>> listIterator = winnersMatrix.iterator(); listIterator.hasNext(); )
		{
			length += listIterator.next().size();
		}

		Winner[] result = new Winner[length];
		int i=0;
		for (LinkedList<Winner> list: winnersMatrix){
			for (Iterator<Winner> it =list.iterator(); it.hasNext(); ) {
				Winner winner =  it.next();
				result[i] = winner;
				i++;
			}
		}
			return result;

		} catch (JSONException e) {e.printStackTrace();}
		return null;
	}

	 /**
	  * A roll winner joins the first list whose first element has an equal sex. jasonToWinner
	  * inserts every roll winner before any section winner, so that match only meets roll lists. A
	  * section winner joins only a list led by a section winner with the same section. winnerRow
	  * is the 1-based position among winners: joining a list of size 2 gives row 3.
	  */
	 public static void insertToMarix(LinkedList<LinkedList<Winner>> marix, Winner winner){
    if(winner.type == Winner.WinnerType.rollWinners) {
        for (LinkedList<Winner> list : marix) {

            if (list.getFirst().sex.equals(winner.sex)) {
                winner.winnerRow = list.size() + 1;
                list.add(winner);
                return;
            }
        }
    } else if(winner.type == Winner.WinnerType.sectionWinners){
        for (LinkedList<Winner> list : marix) {
            if (list.getFirst().section == winner.section ) {
                if(list.getFirst().type == Winner.WinnerType.sectionWinners){
                    winner.winnerRow = list.size() + 1;
                    list.add(winner);
                    return;
                }

            }
        }

    }
		// No matching group, so the winner starts a new one as its row-1 leader.
		LinkedList<Winner> newlist = new LinkedList<>();
		winner.winnerRow = 1;
		newlist.add(winner);
		marix.add(newlist);

	 	}

	 		/**
	 		 * Makes one Comment per object that Firstparse extracts; the result is an empty array
	 		 * when none parse, never null.
	 		 */
	 		public static Comment[]  JasonToComments(String response)
	 		{
				Comment[] array = null;
				ConcurrentLinkedQueue<JSONObject> queue =  Firstparse(response);
				array = new Comment[queue.size()];
				int i = 0;
				for (Iterator<JSONObject> it =queue.iterator(); it.hasNext(); ) {
										JSONObject jo =  it.next() ;
										array[i] = new Comment(jo);
									i++;
									}

			return array;

					}

               public static Combine JasonToCombine(String response)
			 {

				 try{
                 JSONObject jsonObject = new JSONObject(response);
                 return new Combine(jsonObject);
                 } catch (Exception e)
                 {}

  			 return null;
				 }

			/**
			 * Each object fills a fresh LineInMain through setFieldsFromJson, and order follows
			 * the response text.
			 */
			public static LineInMain[] JasonToLineInMain(String response)
			{
				LineInMain[] array = null;
				ConcurrentLinkedQueue<JSONObject> queue =  Firstparse(response);
				array = new LineInMain[queue.size()];
				int i = 0;
				for (Iterator<JSONObject> it =queue.iterator(); it.hasNext(); ) {
										JSONObject jo =  it.next() ;
										array[i] = new LineInMain ();
										array[i].setFieldsFromJson(jo);

									i++;
									}

			return array;
		}

				/**
				 * Returns null on any failure, including text that is not a JSON array.
				 */
				public static LineInChipAllTimes[] JasonToLineInChipAllTimes(String response)
      {
      try {
					return LineInChipAllTimes.initFromJsArray(new JSONArray(response));

          } catch(Exception e) { return null;}
    }
          /**
           * Expects a root object holding a participant object and a compline array. The main line
           * is the first entry after setUnion, so an empty union raises an exception and gives
           * null.
           */
          public static ParticipantWithCompLine getParticipantWithCompLine(String response)
          {
             try {
							 JSONObject jsonRoot = new JSONObject(response);
							 JSONObject jsonParticipant = jsonRoot.getJSONObject(PushNotificationManager.KEY_PARTICIPANT);
							 JSONArray compLines = jsonRoot.getJSONArray(PushNotificationManager.KET_COMPLINE);
							 LineInEnrollment enrollmentLine = new LineInEnrollment(jsonParticipant);
							 LineInMain mainLine = LineInMain.setUnion(LineInMain.initFromJsArray(compLines))[0];
							 return new ParticipantWithCompLine(mainLine,  enrollmentLine);
						 } catch (Exception e){}
						 return null;
      }
          public static Combine JasonToSectionsAndRolls(String jasonStr)
          {
           ConcurrentLinkedQueue<JSONObject> json  = FirstparseStatic(jasonStr);
           ConcurrentLinkedQueue<CompSection> compSections = new ConcurrentLinkedQueue<CompSection>();
					 ConcurrentLinkedQueue<LineInComproll> compRoll = new ConcurrentLinkedQueue<LineInComproll>();
          // rolls come first; the first object that is not a roll starts the sections
          boolean first = true;
				 	for (Iterator<JSONObject> it = json.iterator(); it.hasNext(); ) {
            JSONObject jsonObj =it.next() ;
              // A fresh section is made on every pass but is added only once the roll part has
              // ended.
              CompSection  section = new CompSection();
              if(first)
							try {
	              compRoll.add(new LineInComproll(jsonObj) );
              } catch (Exception e)
              {
            	  first = false;
              }

            if(!first){
              try {
                section.section = jsonObj.getInt("section");
                section.name = jsonObj.getString("name");
                section.Rolls= jsonObj.getInt("Rolls");
                section.sex = jsonObj.getString("sex");
                compSections.add(section);
              } catch (Exception e)
              {
              }
            }

					}
                // Queues are copied to arrays in insertion order, so rolls and sections keep the
                // order they had in the response.
                LineInComproll [] rolls  = new LineInComproll[ compRoll.size()];
                int j=0;
                for (Iterator<LineInComproll> it = compRoll.iterator(); it.hasNext(); ) {
                  rolls[j] = it.next() ;
								j++;
              }

						 j=0;

						CompSection [] sections  = new CompSection[compSections.size()];
						for (Iterator<CompSection> it = compSections.iterator(); it.hasNext(); ) {
							sections[j] = it.next() ;
							j++;
						}
           // The first and fourth parts of the Combine are passed as null; only rolls and sections
           // are filled.
           return new Combine(null, rolls,sections, null);
          }


					/**
					 * Malformed JSON or a non-object element gives null rather than a partial
					 * array.
					 */
					public static LineInEnrollment[] JasonToLineInEnrollment(String response)
					{
						try {
							JSONArray jsonArray = new JSONArray(response);
							LineInEnrollment[] result = new LineInEnrollment[jsonArray.length()];
							for (int i = 0; i < jsonArray.length(); i++) {
								result[i] = new LineInEnrollment(jsonArray.getJSONObject(i));
							}

							return result;

						} catch (JSONException e) {
							return null;
						}
					}

					/**
					 * The array length equals the number of objects Firstparse could parse, in
					 * text order.
					 */
					public static LineInEnrollment[] JasonToLineInEnrollmentBigSearch(String response)
					{
             ConcurrentLinkedQueue<JSONObject> json = Firstparse(response);
						 LineInEnrollment[] enrollment = new LineInEnrollment[json.size()];
						 int i =0;
						for (Iterator<JSONObject> it = json.iterator(); it.hasNext(); i++) {
							enrollment[i] = new LineInEnrollment(it.next()) ;
						}
						return enrollment;

					}


		// splits the text into flat {...} objects, stopping at a ']' found between objects
		public static ConcurrentLinkedQueue<JSONObject> Firstparse(String response)
	      {
	          // Example: "[{"a":1},{"b":2}]" yields {"a":1} and {"b":2}. After each object, i
	          // rests on its '}'. The third pass finds no '{', runs i to the end, and attempts
	          // just "}". That attempt fails and is skipped, and the loop then ends.
	          ConcurrentLinkedQueue<JSONObject> res = new ConcurrentLinkedQueue<JSONObject>();
	          int i = 0;
	          while (i < response.length() && response.charAt(i) != ']')
	          {
	              String row = "";
	              while (i<response.length() && response.charAt(i)!= '{') i++;
	              while (i<response.length() && response.charAt(i)!= '}') row += response.charAt(i++);
	              // The inner loop stops before the closing brace, so it is added back here; rows
	              // that fail to parse are dropped silently.
	              row += "}";
	              try {
	                  res.add(new JSONObject(row));
	              }catch (Exception e) {}

	          }
	         return res;
	      }

		/**
		 * Runs the same scan as Firstparse; JasonToSectionsAndRolls reads its objects through this
		 * method.
		 */
		public static ConcurrentLinkedQueue<JSONObject> FirstparseStatic(String response)
		{
			ConcurrentLinkedQueue<JSONObject> res = new ConcurrentLinkedQueue<JSONObject>();
			int i = 0;
			while (i < response.length() && response.charAt(i) != ']')
			{
				String row = "";
				while (i<response.length() && response.charAt(i)!= '{') i++;
				while (i<response.length() && response.charAt(i)!= '}') row += response.charAt(i++);
				row += "}";
				try {
					res.add(new JSONObject(row));
				}catch (Exception e) {}

			}
			return res;
		}


}
