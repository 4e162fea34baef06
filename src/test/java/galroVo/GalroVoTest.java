package galroVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;

/** Drives the launched application: fields, language, checkbox and the Start button. */
class GalroVoTest extends FxRobot
{
	private static final List<String> SOURCE = List.of(
			"/* <!-- $LANGUAGE=DE --> Deutsch */",
			"/** <!-- $LANGUAGE=DE --> Deutsch */",
			"/* <!-- $LANGUAGE=EN --> English */",
			"/** <!-- $LANGUAGE=EN --> English */",
			"int x; /* bleibt */");
	
	/**
	 * JUnit supplies a new, empty folder for each test, so output from one test cannot leak into
	 * the next.
	 */
	@TempDir
	Path tmp;
	private Path src, out;
	
	@BeforeAll
	static void registerStage() throws Exception
	{
		// TestFX needs a registered primary stage before setupApplication can start the
		// application, and one stage serves the whole class.
		FxToolkit.registerPrimaryStage();
	}
	@BeforeEach
	void createTree() throws IOException
	{
		src = tmp.resolve("app");
		// The target folder must already exist; missingFoldersStopBeforeWriting shows that a
		// missing target stops the run.
		out = Files.createDirectories(tmp.resolve("out"));
		Files.createDirectories(src.resolve("sub"));
		Files.write(src.resolve("A.java"), SOURCE);
		// The copy in a subfolder checks that the run walks nested folders and not only the top
		// level.
		Files.write(src.resolve("sub/B.java"), SOURCE);
	}
	@AfterEach
	void closeStages() throws Exception
	{
		// Closing the stages after each test means the next launch starts without windows left
		// over from the last one.
		FxToolkit.cleanupStages();
	}
	
	private void launch(String... args) throws Exception
	{
		FxToolkit.setupApplication(GalroVo.class, args);
	}
	private TextField field(int index)
	{
		// The tests treat index 0 as the source field and index 1 as the target field.
		return (TextField) lookup(".text-field").queryAll().toArray()[index];
	}
	/** Fills both fields, picks the language and the checkbox, and clicks Start. */
	private String start(Path input, Path output, String language, boolean delete) throws Exception
	{
		// The --file preset is overwritten straight away, so only the field values below reach the
		// run.
		launch("--file=" + src);
		// interact runs the block on the JavaFX thread, where controls must be changed.
		interact(() -> {
			field(0).setText(input.toString());
			field(1).setText(output.toString());
			lookup(".combo-box").<ComboBox<String>>query().getSelectionModel().select(language);
			lookup(".check-box").<CheckBox>query().setSelected(delete);
		});
		clickOn("Start");
		return lookup(".text-area").queryTextInputControl().getText();
	}
	private void assertTree(String language, String... expected) throws IOException
	{
		// The output nests under the language name, then "src", then the source folder's name, for
		// example out/DocSource/Deutsch/src/app/A.java.
		Path tree = out.resolve("DocSource/" + language + "/src/app");
		assertEquals(List.of(expected), Files.readAllLines(tree.resolve("A.java")));
		assertEquals(List.of(expected), Files.readAllLines(tree.resolve("sub/B.java")));
	}
	private void assertGerman() throws IOException
	{
		assertTree("Deutsch", "/**  Deutsch */", "/**  Deutsch */",
				"/* <!-- $LANGUAGE=EN --> English */", "/* <!-- $LANGUAGE=EN --> English */", SOURCE.get(4));
	}
	private void assertEnglish() throws IOException
	{
		assertTree("Englisch", "/* <!-- $LANGUAGE=DE --> Deutsch */", "/* <!-- $LANGUAGE=DE --> Deutsch */",
				"/**  English */", "/**  English */", SOURCE.get(4));
	}
	
	@Test
	void startPresetsFollowTheHomeFolderFallbacks() throws Exception
	{
		// The original home folder is restored in finally so that later tests see the real value.
		String home = System.getProperty("user.home");
		Path newHome = tmp.resolve("home");
		try
		{
			System.setProperty("user.home", newHome.toString());
			// Each iteration adds one more folder, so the expected results trace the order of
			// preference. With only home present, home is used. Once Dokumente exists, it wins
			// over home. Once Documents also exists, Documents wins over Dokumente.
			for(String folder : new String[]{"", "Dokumente", "Documents"})
			{
				Path expected = Files.createDirectories(newHome.resolve(folder));
				launch();
				assertEquals(expected.toString(), field(0).getText());
				// The target preset is always the source preset plus "/JavaDoc".
				assertEquals(expected + "/JavaDoc", field(1).getText());
			}
		} finally
		{
			System.setProperty("user.home", home);
		}
		// Runs after the loop, so it checks the stage from the last launch.
		assertEquals("JavaDoc Parser", FxToolkit.toolkitContext().getRegisteredStage().getTitle());
		assertEquals("Deutsch & Englisch", lookup(".combo-box").<ComboBox<String>>query().getValue());
	}
	@Test
	void fileParameterPresetsBothFields() throws Exception
	{
		launch("--file=" + src);
		assertEquals(src.toString(), field(0).getText());
		assertEquals(src + "/JavaDoc", field(1).getText());
	}
	@Test
	void germanPassRewritesTaggedLines() throws Exception
	{
		String log = start(src, out, "Deutsch", false);
		assertGerman();
		// A German-only run creates no folder for English.
		assertFalse(Files.exists(out.resolve("DocSource/Englisch")));
		assertTrue(log.contains("kopiere Datei B.java"), log);
		assertTrue(log.endsWith("Source für Doc vorbereitet.\n"), log);
	}
	@Test
	void englishPassRewritesTaggedLines() throws Exception
	{
		start(src, out, "Englisch", false);
		assertEnglish();
		assertFalse(Files.exists(out.resolve("DocSource/Deutsch")));
	}
	@Test
	void bothPassesWriteGermanFirst() throws Exception
	{
		String log = start(src, out, "Deutsch & Englisch", false);
		assertGerman();
		assertEnglish();
		// The log positions show that the German pass finishes its announcement before the English
		// one starts.
		assertTrue(log.indexOf("Erstelle Doc in Deutsch") < log.indexOf("Erstelle Doc in Englisch"), log);
	}
	@Test
	void docSourceIsDeletedAfterAllPasses() throws Exception
	{
		String log = start(src, out, "Deutsch & Englisch", true);
		assertFalse(Files.exists(out.resolve("DocSource")));
		// The deletion message comes last, after the preparation message for all passes.
		assertTrue(log.endsWith("Source für Doc vorbereitet.\nDoc-Source gelöscht.\n"), log);
	}
	@Test
	void missingFoldersStopBeforeWriting() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// The folder errors go to System.err, and autoflush makes them readable right after each
		// click.
		System.setErr(new PrintStream(console, true));
		try
		{
			start(tmp.resolve("fehlt"), out, "Deutsch", false);
			start(src, tmp.resolve("fehlt"), "Deutsch", false);
		} finally
		{
			System.setErr(err);
		}
		assertTrue(console.toString().contains("Quellordner nicht gefunden!"), console::toString);
		assertTrue(console.toString().contains("Zielordner nicht gefunden!"), console::toString);
		// Neither failed run writes anything, and the missing folder is not created.
		assertEquals(0, Files.list(out).count());
		assertFalse(Files.exists(tmp.resolve("fehlt")));
	}
}
