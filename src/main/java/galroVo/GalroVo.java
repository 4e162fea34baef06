/*
 * Copies a Java source folder into a DocSource tree under a chosen output folder and rewrites
 * comment openers on lines marked for a language. Comments for the chosen language become Javadoc,
 * and the other language's comments become plain block comments. start builds the widgets, wires
 * the buttons, then fills default paths. The Start button runs parseDoc, which checks both folders
 * and calls parseDir for each language. parseDir walks the tree recursively and hands each file to
 * parseFile, and deleteDir can remove the result afterwards. Progress and errors go to the cmdOut
 * text area.
 */
package galroVo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

public class GalroVo extends Application
{
	private TextField tfInputFile, tfOutputFile;
	private TextArea cmdOut;
	private Button inputFileBtn, outputFileBtn, startBtn;
	private ComboBox<String> languageSelection;
	private CheckBox deleteDocSource;
	
	/**
	 * Path separator used to build every path; init reads it from the system property and falls
	 * back to File.separator if that property is null.
	 */
	private String FILE_SEP;
	
	public static void main(String[] args)
	{
		launch(args);
	}
	@Override
	public void init() throws Exception
	{
		super.init();
		
		this.FILE_SEP = System.getProperty("file.separator");
		if(this.FILE_SEP == null)
			this.FILE_SEP = File.separator;
	}
	@Override
	public void start(Stage primaryStage) throws Exception
	{
		BorderPane root = new BorderPane();
		
		// createRoot must run first, because setActions and setArgs use the fields it creates.
		createRoot(root);
		setActions();
		setArgs();
		
		Scene sc = new Scene(root, 990, 610);
		primaryStage.setScene(sc);
		primaryStage.setTitle("JavaDoc Parser");
		primaryStage.show();
	}
	
	//Parameter auslesen
	private void setArgs()
	{
		// Named parameters come from command-line arguments of the form --file=path.
		Map<String, String> args = this.getParameters().getNamed();
		
		// The default folder is tried in order: home/Documents, then home/Dokumente, then the home
		// folder itself.
		File file = new File(System.getProperty("user.home") + FILE_SEP + "Documents");
		if(!file.isDirectory())
		{
			file = new File(System.getProperty("user.home") + FILE_SEP + "Dokumente");
			if(!file.isDirectory())
			{
				file = new File(System.getProperty("user.home"));
			}
		}
		// A "file" parameter overrides the default. The output field gets the input path plus
		// "JavaDoc", so /home/u/Documents gives /home/u/Documents/JavaDoc. parseDoc rejects that
		// output path unless the folder already exists.
		String initFile = args.getOrDefault("file", file.getAbsolutePath());
		this.tfInputFile.setText(initFile);
		this.tfOutputFile.setText(initFile + FILE_SEP + "JavaDoc");
	}
	private void setActions()
	{
		this.startBtn.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
			}
		});
		
		this.inputFileBtn.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				String oldDir = tfInputFile.getText();
				// ordnerWaehlen returns null on cancel or on a dialog error, and the text field
				// then keeps its old value.
				File ordner = ordnerWaehlen(oldDir);
				if(ordner != null)
					tfInputFile.setText(ordner.getAbsolutePath());
			}
		});
		this.outputFileBtn.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				String oldDir = tfOutputFile.getText();
				File ordner = ordnerWaehlen(oldDir);
				if(ordner != null)
					tfOutputFile.setText(ordner.getAbsolutePath());
			}
		});
		this.startBtn.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				try
				{
					// Only the folder checks in parseDoc reach this handler; parseDir catches
					// errors for single files itself.
					parseDoc();
				} catch (IOException e)
				{
					e.printStackTrace();
					cmdOut.appendText(e.getMessage() + "\n");
				}
			}			
		});
	}
	
	//JavaDoc aufbereiten
	private void parseDoc() throws IOException
	{
		File sourceDir = new File(this.tfInputFile.getText());
		File docDir = new File(this.tfOutputFile.getText());
		
		// Both folders are checked before anything is created, so a bad path leaves the disk
		// untouched.
		if(! sourceDir.isDirectory())
			throw new IOException("Quellordner nicht gefunden!");
		
		if(! docDir.isDirectory())
			throw new IOException("Zielordner nicht gefunden!");
		
		String language = this.languageSelection.getSelectionModel().getSelectedItem();
		
		// The combined entry "Deutsch & Englisch" is the only item containing "&". It runs the
		// German pass here and then falls through to the English pass below. Each pass gets its
		// own tree under docDir/DocSource/<language>/src/<source folder name>.
		if(language.contains("&"))
		{
			language = "Deutsch";
			
			File docSource = new File(docDir, FILE_SEP + "DocSource" + FILE_SEP + language + FILE_SEP + "src" + FILE_SEP + sourceDir.getName());
			docSource.mkdirs();
			
			this.cmdOut.appendText("Erstelle Doc in " + language + " - - - - - - - - - - - - - - - - - - - - - - - - - - - -\n\n");
			parseDir(sourceDir, docSource, language);
			language = "Englisch";
		}
		
		File docSource = new File(docDir, FILE_SEP + "DocSource" + FILE_SEP + language + FILE_SEP + "src" + FILE_SEP + sourceDir.getName());
		docSource.mkdirs();
		
		this.cmdOut.appendText("Erstelle Doc in " + language + " - - - - - - - - - - - - - - - - - - - - - - - - - - - -\n\n");
		parseDir(sourceDir, docSource, language);
		
		this.cmdOut.appendText("Source für Doc vorbereitet.\n");
		
		// Deletes the whole DocSource folder, which holds the trees of both languages.
		if(this.deleteDocSource.isSelected())
		{
			deleteDir(new File(docDir, "DocSource"));
			this.cmdOut.appendText("Doc-Source gelöscht.\n");
		}
		
	}
	private void parseDir(File source, File target, String language)
	{
		// listFiles returns null when the path is not a readable directory, so the recursion stops
		// there.
		if(source.listFiles() == null)
			return;
		
		for(File file : source.listFiles())
		{
			if(file.isDirectory())
			{
				File newTarget = new File(target, file.getName());
				// The parent target already exists from mkdirs or from the caller's mkdir, so a
				// single mkdir is enough here.
				newTarget.mkdir();
				parseDir(file, newTarget, language);
			}
			else
			{
				try
				{
					// Every file is copied, not only .java files. If one file fails, the stack
					// trace is printed and the walk continues with the next file.
					parseFile(file, new File(target, file.getName()), language);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
			
	}
	// Kommentare der gewählten Sprache werden zu JavaDoc, die der anderen Sprache zu normalen Kommentaren
	private void parseFile(File source, File target, String language) throws IOException
	{
		try(BufferedReader in = new BufferedReader(new FileReader(source));
			PrintWriter out = new PrintWriter(new FileWriter(target)))
		{
			this.cmdOut.appendText("kopiere Datei " + source.getName() + "\n");
		
			String zeile;
			// Only lines that contain a marker are changed. The DE marker is checked first, so a
			// line carrying both markers is treated as German.
			while((zeile = in.readLine()) != null)
			{
				if(zeile.contains("$LANGUAGE=DE"))
				{
					if(language.equals("Deutsch"))
					{
						zeile = zeile.replace("<!-- $LANGUAGE=DE -->", "");
					
						if(!zeile.contains("/**"))
							zeile = zeile.replace("/*", "/**");
					}
					else if(language.equals("Englisch"))
					{
						zeile = zeile.replace("/**", "/*");
					}
				}
				else if(zeile.contains("$LANGUAGE=EN"))
				{
					if(language.equals("Deutsch"))
					{
						zeile = zeile.replace("/**", "/*");
					}
					else if(language.equals("Englisch"))
					{
						zeile = zeile.replace("<!-- $LANGUAGE=EN -->", "");
					
						if(!zeile.contains("/**"))
							zeile = zeile.replace("/*", "/**");
					}
				}
				// readLine strips the original line endings, and println writes the platform line
				// separator.
				out.println(zeile);
			}
		}
		
		// Runs only after try-with-resources has closed both streams without an exception.
		this.cmdOut.appendText("kopieren abgeschlossen\n\n");
	}
	private void deleteDir(File path)
	{
		// The walk is depth-first, because File.delete does not remove a directory that still has
		// entries.
		for(File file : path.listFiles())
		{
			if(file.isDirectory())
				deleteDir(file);
			
			file.delete();
		}
		
		path.delete();
	}
	private File ordnerWaehlen(String startDir)
	{
		DirectoryChooser dc = new DirectoryChooser();
		
		dc.setTitle("Datei oder Ordner wählen");
		File startOrdner = new File(startDir);
		// An existing folder is used as the start folder, and an existing file starts at its
		// parent. Any other path leaves the dialog's default start folder.
		if(startOrdner.exists() && startOrdner.isDirectory())
			dc.setInitialDirectory(startOrdner);
		else if (startOrdner.exists())
			dc.setInitialDirectory(startOrdner.getParentFile());
		
		try
		{
			// The dialog has no owner window and returns null when the user cancels.
			return dc.showDialog(null);
		} catch (Exception e)
		{
			return null;
		}
	}
	
	//UI erstellen
	private void createRoot(BorderPane root)
	{
		VBox center = new VBox();

		Label inputFileL = new Label("Quellcode auswählen:");
		HBox inputFileSection = createInputFileSection();
		Label outputFileL = new Label("Speicherort für JavaDoc wählen:");
		HBox outputFileSection = createOutputFileSection();
		HBox languageSection = createLanguageSection();
		
		this.cmdOut = new TextArea("");
		this.cmdOut.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		this.cmdOut.setEditable(false);
		// The log area takes all spare vertical space in the VBox.
		VBox.setVgrow(this.cmdOut, Priority.ALWAYS);

		center.getChildren().addAll(inputFileL, inputFileSection, outputFileL, outputFileSection, languageSection, this.cmdOut);
		center.setSpacing(5);
		center.setPadding(new Insets(30));
		
		root.setCenter(center);
	}
	private HBox createLanguageSection()
	{
		HBox languageSection = new HBox();
		
		Label languageL = new Label("Sprache:");
		this.languageSelection = new ComboBox<>();
		this.languageSelection.getItems().addAll("Deutsch", "Englisch", "Deutsch & Englisch");
		// Index 2 makes the combined German and English run the default.
		this.languageSelection.getSelectionModel().select(2);
		
		this.deleteDocSource = new CheckBox("Doc-Source löschen");
		this.startBtn = new Button("Start");
		
		languageSection.setSpacing(20);
		languageSection.setAlignment(Pos.CENTER_LEFT);
		languageSection.getChildren().addAll(languageL, this.languageSelection, this.deleteDocSource, this.startBtn);
		languageSection.setPadding(new Insets(20, 0, 20, 0));
		
		return languageSection;
	}
	private HBox createInputFileSection()
	{
		HBox fileSection = new HBox();
		
		this.tfInputFile = new TextField();
		// Path fields may grow horizontally, but their height is capped at 30 to match the
		// buttons.
		this.tfInputFile.setMaxSize(Double.MAX_VALUE, 30);
		this.tfInputFile.setMinWidth(300);
		this.inputFileBtn = new Button("Suchen");
		this.inputFileBtn.setMaxHeight(30);
		
		HBox.setHgrow(this.tfInputFile, Priority.SOMETIMES);
		fileSection.setSpacing(20);
		fileSection.getChildren().addAll(this.tfInputFile, this.inputFileBtn);
		
		return fileSection;
	}
	private HBox createOutputFileSection()
	{
		HBox fileSection = new HBox();
		
		this.tfOutputFile = new TextField();
		this.tfOutputFile.setMaxSize(Double.MAX_VALUE, 30);
		this.tfOutputFile.setMinWidth(300);
		this.outputFileBtn = new Button("Suchen");
		this.outputFileBtn.setMaxHeight(30);
		
		HBox.setHgrow(this.tfOutputFile, Priority.SOMETIMES);
		fileSection.setSpacing(20);
		fileSection.getChildren().addAll(this.tfOutputFile, this.outputFileBtn);
		
		return fileSection;
	}
}
