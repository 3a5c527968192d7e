/*
 * Tests the CSV-to-SQL converter end to end. The first test runs main in-process on a sample CSV
 * and compares the whole written script. The second launches a separate JVM to check the exit
 * status and stderr when given the wrong number of arguments.
 */
package renrenix.paf.assessment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppTest {

	@Test
	void convertsSampleCsvIntoInsertScript(@TempDir Path dir) throws Exception {
		Path sql = dir.resolve("reviews.sql");
		App.main(new String[] {"src/test/resources/reviews.csv", sql.toString()});
		// In this text block, \\\\ yields two backslashes and \\\" yields backslash-quote, so the
		// script must escape both; \s keeps trailing spaces that text blocks would strip.
		assertEquals("""
				\tselect "Inserting reviews" as "";
				\tinsert into reviews(date, listing_id, reviewer_name, comments) values
				("2024-05-01", "101", "Ann", "Great place"),
				("2024-05-02", "102", "Bob", "Clean  quiet  \\"cosy\\" room"),
				("2024-05-03", "103", "Cat", "Would stay again"),
				("2024-05-04", "104", "Dan", ""),
				("2024-05-05", "105", "Eve", "Path C:\\\\temp and a \\"quote");\s
				\tselect "Completed!" as "";
				\s
				""", Files.readString(sql));
	}

	@Test
	void wrongArgumentCountPrintsUsageAndExits1() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The child reuses this JVM's java binary and classpath, so the exit status can be
		// observed without ending the test JVM.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				App.class.getName(), "only-one").start();
		// Stderr is drained before waitFor so the child cannot stall on a full pipe.
		String err = new String(p.getErrorStream().readAllBytes());
		assertEquals(1, p.waitFor());
		assertTrue(err.contains("V1.1: Incorrect usage: java -jar csv2sql.jar csv_file sql_file"), err);
	}
}
