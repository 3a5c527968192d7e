package renrenix.paf.assessment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.stream.Collectors;

// Converts a reviews CSV file into a SQL script that inserts the records
public class App {

	/**
	 * Expects args[0] as the CSV path and args[1] as the SQL output path; anything other than two
	 * arguments exits with status 1.
	 */
	public static void main(String[] args) throws Exception{

		if(args.length != 2){
			System.err.println("V1.1: Incorrect usage: java -jar csv2sql.jar csv_file sql_file");
			System.exit(1);
		}

		System.out.printf("Reading %s\n", args[0]);
		
		FileReader fr = new FileReader(args[0]);
		BufferedReader br = new BufferedReader(fr);

		System.out.printf("Parsing CSV file\n");

		// Skips the header row and lines with fewer than three columns (such as blank lines); every
		// other line becomes one values tuple, and tuples are joined with a comma and line separator
		// so the last needs no trailing comma.
		String recs = br.lines()
							.skip(1)
							.map(line -> line.trim().split(","))
							.filter(cols -> cols.length > 2)
							.map(cols-> {
								// columns from the fourth onwards make up the comment
								String tail = String.join(" ", Arrays.copyOfRange(cols, 3, cols.length));
								String quote = "";
								if (cols.length < 4) {
									// Rows with fewer than four columns get an empty quoted
									// comment.
									tail = "\"\"";
								} else {
									// Splitting on every comma breaks quoted comments apart, so
									// the pieces are rejoined with spaces, outer quotes stripped
									// and doubled quotes collapsed, e.g. "a ""b"" c" becomes a "b"
									// c.
									quote = tail.substring(0,1);
									if(isQuote(quote)) {
										tail = tail.substring(1);
										if (tail.endsWith(quote)){
											tail = tail.substring(0, tail.length() - 1);
										}
										tail = tail.replace(quote + quote, quote);
									}
									tail = sqlString(tail);
								}
								// The first column must hold at least ten characters; only those
								// ten are kept as the date.
								return "(%s, %s, %s, %s)"
										.formatted(
									sqlString(cols[0].substring(0,10)),
									sqlString(cols[1]),
									sqlString(removeQuotes(cols[2].trim())),
									tail);								
							})
							.collect(Collectors.joining(",%s".formatted(System.lineSeparator())));

		fr.close();
		
		System.out.printf("Writing to %s\n", args[1]);

		FileWriter fw = new FileWriter(args[1]);
		BufferedWriter bw = new BufferedWriter(fw);

		// A CSV without records gets no insert statement, as an empty values list is invalid SQL.
		if (!recs.isEmpty()) {
			bw.write(INSERT_INTO_REVIEWS);
			bw.write(recs);
			bw.write("; %s".formatted(System.lineSeparator()));
		}
		bw.write("%s %s".formatted(COMPLETED, System.lineSeparator()));

		bw.flush();
		fw.flush();
		bw.close();
		fw.close();

		System.out.println("Completed");
	}

	public static boolean isQuote(String quote) {
		return quote.equals("\"") || quote.equals("\'");
	}

	public static String removeQuotes(String line) {
		return line.replaceAll("(\"|\')","");
	}

	public static String doubleToSingle(String line) {
		return line.replaceAll("\"", "\\'");
	}

	/**
	 * Escapes backslashes before quotes so the added escapes are not doubled.
	 */
	private static String sqlString(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static final String INSERT_INTO_REVIEWS = """
			\tselect "Inserting reviews" as "";
			\tinsert into reviews(date, listing_id, reviewer_name, comments) values
			""";

	public static final String COMPLETED = """
			\tselect "Completed!" as "";
			""";
}
