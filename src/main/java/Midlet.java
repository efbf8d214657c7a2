/*
 * A phone directory application for MIDP devices. It builds a main menu and a set of list and form
 * screens, then lets the user reach company entries by category, by first letter, by text search
 * or through a quick-access list, and shows each company with phone items that can be dialled. The
 * constructor creates the fixed screens, makes this object the command listener of each one and
 * applies the font size kept in a record store. startApp shows a splash form and starts a
 * DelayedStart built with this MIDlet; do_start fills the lists from a Catalog. Each list of
 * subcategories or companies is paired with a Vector filled in the same order, so a selected row
 * index is used directly as the Vector index.
 */
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Serves as the MIDlet and as the command listener for every screen and for the item-level
 * commands on phone and update links.
 */
public class Midlet
  extends MIDlet
  implements CommandListener, ItemCommandListener
{
  /**
   * Obtained once in the constructor; every screen change goes through display.setCurrent.
   */
  public Display display;
  /**
   * Null until do_start creates it; the category, subcategory, company, letter and search handlers
   * all read from it.
   */
  public Catalog ds = null;
  private Command openCommand = new Command ("Відкрити",Command.OK,1);
  private Command exitCommand= new Command("Вийти",Command.BACK,1);
  private Command backCommand= new Command("Назад",Command.BACK,1);
  /**
   * Several Back commands share one label but are distinct objects. Both commandAction methods
   * compare commands by identity, so each Back decides its own target: backCommand returns to the
   * main menu, while the others return one level up in their own screen chain.
   */
  private Command backSubcategoriesCommand= new Command("Назад",Command.BACK,1);
  private Command backCompaniesCommand= new Command("Назад",Command.BACK,1);
  private Command backCompanyCommand= new Command("Назад",Command.BACK,1);
  /**
   * Placed on emptyForm; the handler answers it by showing startForm.
   */
  private Command backStartCommand= new Command("Назад",Command.SCREEN,2);

  private Command selectMenuCommand= new Command ("Вибрати",Command.OK,1);
  private Command callCommand= new Command ("Виклик",Command.OK,1);
  /**
   * Both update commands are item default commands handled in commandAction(Command, Item), which
   * requests a URL and then exits.
   */
  private Command updateJavaCommand= new Command ("Перейти",Command.OK,1);
  private Command updateAndroidCommand= new Command ("Get APK",Command.OK,1);
  private Command gotoCommand= new Command ("Перейти",Command.OK,1);
  private Command openCatalogCommand= new Command ("Відкрити",Command.OK,1);
  private Command selectCompaniesCommand= new Command ("Відкрити",Command.OK,1);
  private Command selectSubcategoryCommand= new Command ("Відкрити",Command.OK,1);
  private Command findCommand= new Command ("Знайти",Command.OK,1);
  private Command backSearchResultsCommand= new Command("Назад",Command.BACK,1);
  private Command selectSearchResultCommand= new Command ("Вибрати",Command.OK,1);
  private Command saveSettingsCommand = new Command("Збер.", Command.OK,1);
  private Command selectQuickAccessCommand = new Command("Відкрити", Command.OK,1);
  private Command selectQuickCompanyCommand = new Command("Відкрити", Command.OK,1);
  private Command backQuickCompaniesCommand = new Command("Назад", Command.BACK,1);
  private Command selectCatalogTypeCommand = new Command("Вибрати", Command.OK,1);
  private Command selectABCCompanyCommand = new Command("Вибрати", Command.OK,1);
  private Command backABCCompaniesCommand= new Command("Назад",Command.BACK,1);
  private Command selectABCCommand= new Command("Вибрати", Command.OK,1);
  private Command yesCommand = new Command("так", Command.OK,1);
  private Command noCommand = new Command("ні", Command.BACK,1);

  /**
   * Values for companySource. Each opener of companyForm sets one before calling showCompany, and
   * the companyForm back handler maps it to the list to return to.
   */
  private static final int COMPANY_NAVIGATE=0;
  private static final int COMPANY_SEARCH=1;
  private static final int COMPANY_QA=2;
  private static final int COMPANY_ABC=3;
  /**
   * Starts at COMPANY_NAVIGATE, so the company back command returns to companiesForm until another
   * source is recorded.
   */
  private int companySource = COMPANY_NAVIGATE;

  private Form startForm = null;
  private Form emptyForm = null;

  private Font splashFont;
  /**
   * The order of the rows appended in the constructor fixes indexes 0 to 7, which the
   * selectMenuCommand branch tests; inserting or reordering menu rows means changing those numbers
   * too.
   */
  public List menuForm = new List("[ Головне меню ]", Choice.IMPLICIT);
  /**
   * Shared by the About screen and the update screen; each one calls deleteAll and sets a new
   * title before filling it.
   */
  public Form contentForm = new Form("");
  public Form helpForm = new Form("[ Допомога ]");

  //navigation
  public List catalogsForm = new List("[ Список категорій ]", Choice.IMPLICIT);
  /**
   * subcategoriesForm, companiesForm, quickAccessCompaniesForm, selectABCCompaniesForm and
   * searchResultsForm are replaced by new List objects each time they are filled, so handlers must
   * read the field at the moment of use rather than keep an older reference.
   */
  public List subcategoriesForm = new List("[ Список підкаталогів ]", Choice.IMPLICIT);
  public List companiesForm = new List("[ Список компаній ]", Choice.IMPLICIT);
  public Form companyForm = new Form("");

  //search
  public Form searchForm = new Form("[ Пошук ]");
  public List searchResultsForm = new List("[ Результат ]", Choice.IMPLICIT);
  /**
   * The selected index of this array, 0 or 1, is passed to SearchEngine.matches as search_option.
   */
  private String[] searchOptions={ "Назва","Товар, послуга" };
  /**
   * Accepts up to 200 characters of any kind; runSearch reads it only when findCommand is chosen.
   */
  public TextField searchTextField= new TextField("", "", 200, TextField.ANY);
  public ChoiceGroup searchChoiceGroup= new ChoiceGroup("", ChoiceGroup.EXCLUSIVE , searchOptions,null);

  //settings
  public Form settingsForm = new Form("[ Настройки ]");
  /**
   * Indexes 0, 1 and 2 are stored as "small", "medium" and "large" when settings are saved, and
   * read back in the constructor.
   */
  private String[] fontSizeOptions={ "Маленький","Середній", "Великий"};
  public ChoiceGroup fontSizeChoiceGroup= new ChoiceGroup("", Choice.EXCLUSIVE , fontSizeOptions,null);

  //quickaccess
  public List quickAccessForm= new List("[ Швидкий доступ ]", Choice.IMPLICIT);
  public List quickAccessCompaniesForm= new List("[ Список компаній ]", Choice.IMPLICIT);

  //catalogcontent
  public List selectCatalogTypeForm= new List("[ Вибір каталогу ]", Choice.IMPLICIT);
  public List catalogSelectABCForm= new List("[ Вибір ]", Choice.IMPLICIT);
  public List selectABCCompaniesForm= new List("[ Компанії ]", Choice.IMPLICIT);

  private String updateNotice="Оновлення довідника відбувається щомісяця";
  private String androidInstructions = "Якщо у Вас Android, натисніть посилання нижче";
  private String helpText=
"Ви можете безкоштовно отримати та встановити INFOGUIDE© "+
"Ужгород на свій телефон наступним чином:\n"+
" 1. Отримати його у друзів за допомогою Bluetooth. \n"+
" 2. На сайті http://infoguide.example  натиснути на кнопку 'Отримати JAVA' або 'Отримати для Android'. \n"+
" Для деяких телефонів необхідна наявність конфігураційного файлу. Його завантажите на"+
" http://infoguide.example/mtk.jad \n"+
" 3. З цього ж сайту, завантаживши файли mtk.jar та mtk.jad на комп'ютер, та встановивши на телефон з JAVA за допомогою usb кабелю.";

  /**
   * companies and subcategories hold the items behind companiesForm and subcategoriesForm, row for
   * row.
   */
  private Vector companies, subcategories = null;
  /**
   * Sorted hits behind searchResultsForm; openSearchResult indexes it with the selected row.
   */
  private Vector searchResults = null;
  private Vector quickCompanies;
  /**
   * Quick-access subcategories with categoryId 0, kept in quickAccessForm row order.
   */
  private Vector quickAccessItems = null;
  /**
   * Companies behind selectABCCompaniesForm, in row order.
   */
  private Vector abcCompanies = null;

  /**
   * Any icon that fails to load stays null; List.append accepts a null image, so rows still appear
   * without pictures.
   */
  private Image defaultIcon;
  private Image catalogIcon, searchIcon,
  aboutIcon, quickAccessIcon,settingsIcon,helpIcon,contactIcon, updateIcon, exitIcon;

  /**
   * Holds a Font.SIZE_* constant; it is read from the record store once at construction and used
   * to build normalFont and boldFont.
   */
  private int fontSizeSetting = Font.SIZE_MEDIUM;
  private Font normalFont;
  private Font boldFont;
  /**
   * javaUrl and apkUrl are passed to callNumber, which hands them to platformRequest.
   */
  private String javaUrl = "http://infoguide.example/mtk.jad";
  private String apkUrl = "http://infoguide.example/app.apk";
  /**
   * Milliseconds since the epoch taken from record 2 of "fs_options"; do_start compares it with
   * the current time to decide on the update reminder.
   */
  private long millis;

  /**
   * Order matters in the constructor: normalFont and boldFont must be set before
   * createCommonStringItem or the font helpers are called, so the settings and search items are
   * appended only after the stored font size has been read.
   */
  public Midlet()
  {
    Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    splashFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);

    display = Display.getDisplay(this);

    emptyForm=new Form("");
    emptyForm.setCommandListener(this);
    emptyForm.addCommand(backStartCommand);

    startForm=new Form("Стартова");
    startForm.setCommandListener(this);
    startForm.addCommand(openCommand);
    startForm.addCommand(exitCommand);

    try{
        String appRoot = "";
        // A single IOException ends the whole try block, so every icon after the one that failed
        // also stays null.
        defaultIcon=Image.createImage(appRoot+"/Midlet.png");

        catalogIcon=Image.createImage(appRoot+"/catalog.png");
        searchIcon=Image.createImage(appRoot+"/search.png");
        quickAccessIcon=Image.createImage(appRoot+"/qa.png");
        settingsIcon=Image.createImage(appRoot+"/setting.png");
        helpIcon=Image.createImage(appRoot+"/help.png");
        aboutIcon=Image.createImage(appRoot+"/about.png");
        contactIcon=Image.createImage(appRoot+"/contact.png");
        updateIcon=Image.createImage(appRoot+"/update.png");
        exitIcon=Image.createImage(appRoot+"/exit.png");
    }
    catch (IOException ex) { ex.printStackTrace();}

    menuForm.setCommandListener(this);
    menuForm.setSelectCommand(selectMenuCommand);
    menuForm.addCommand(exitCommand);

      // Appended in the order that fixes the menu indexes tested in commandAction.
      menuForm.append("Каталог",catalogIcon);
      menuForm.append("Пошук",searchIcon);
      menuForm.append("Швидкий доступ",quickAccessIcon);
      menuForm.append("Налаштунки",settingsIcon);
      menuForm.append("Допомога",helpIcon);
      menuForm.append("Оновити",updateIcon);
      menuForm.append("Про нас",aboutIcon);
      menuForm.append("Вийти",exitIcon);

      contentForm.setCommandListener(this);
      contentForm.addCommand(backCommand);
      helpForm.setCommandListener(this);
      helpForm.addCommand(backCommand);

    //navigation
    catalogsForm.setCommandListener(this);
    catalogsForm.addCommand(backCommand);
    catalogsForm.setSelectCommand(openCatalogCommand);

    catalogSelectABCForm.setCommandListener(this);
    catalogSelectABCForm.addCommand(backCommand);
    catalogSelectABCForm.setSelectCommand(selectABCCommand);

    selectABCCompaniesForm.setCommandListener(this);
    selectABCCompaniesForm.addCommand(backABCCompaniesCommand);
    selectABCCompaniesForm.setSelectCommand(selectABCCompanyCommand);

    selectCatalogTypeForm.setCommandListener(this);
    selectCatalogTypeForm.addCommand(backCommand);
    selectCatalogTypeForm.setSelectCommand(selectCatalogTypeCommand);

    quickAccessForm.setCommandListener(this);
    quickAccessForm.addCommand(backCommand);
    quickAccessForm.setSelectCommand(selectQuickAccessCommand);

    quickAccessCompaniesForm.setCommandListener(this);
    quickAccessCompaniesForm.addCommand(backQuickCompaniesCommand);
    quickAccessCompaniesForm.setSelectCommand(selectQuickCompanyCommand);

    subcategoriesForm.setCommandListener(this);
    subcategoriesForm.addCommand(backSubcategoriesCommand);
    subcategoriesForm.setSelectCommand(selectSubcategoryCommand);

    companiesForm.setCommandListener(this);
    companiesForm.addCommand(backCompaniesCommand);
    companiesForm.setSelectCommand(selectCompaniesCommand);

    companyForm.setCommandListener(this);
    companyForm.addCommand(backCompanyCommand);

    //search
    searchForm.setCommandListener(this);
    searchForm.addCommand(backCommand);
    searchForm.addCommand(findCommand);

    searchResultsForm.setCommandListener(this);
    searchResultsForm.addCommand(backSearchResultsCommand);
    searchResultsForm.setSelectCommand(selectSearchResultCommand);

    //settings
    settingsForm.setCommandListener(this);
    settingsForm.addCommand(backCommand);
    settingsForm.addCommand(saveSettingsCommand);

    // Record 1 holds the font size word and record 2 holds the first-run time as decimal text. The
    // store is closed right after reading and reopened for the write below.
    RecordStoreText fontSizeStore = new RecordStoreText(null,"fs_options", 60);
    String storedFontSize=fontSizeStore.readRecord(1);
    String timestamp=fontSizeStore.readRecord(2);
    fontSizeStore.close();

    //загрузим дату
    millis=0;
    // A missing or one-character record counts as having no timestamp. The current time is stored,
    // so the reminder in do_start fires once 30 days have passed from that moment. This class
    // writes record 2 only in this branch.
    if ( timestamp == null || timestamp.length() < 2 ){
         millis = new Date().getTime();
         timestamp=String.valueOf(millis);
         fontSizeStore = new RecordStoreText(null,"fs_options", 60);
         fontSizeStore.writeRecord(2, timestamp);
         fontSizeStore.close();
    } else {
        millis=Long.parseLong(timestamp);
    }

    // Any stored word other than the three known ones leaves fontSizeSetting at its SIZE_MEDIUM
    // starting value; for example "huge" ends up as medium.
    if ( storedFontSize == null || storedFontSize.length() == 0 )
      fontSizeSetting=Font.SIZE_MEDIUM; else
    {
      if ( storedFontSize.equals("small")) fontSizeSetting= Font.SIZE_SMALL;
      if ( storedFontSize.equals("medium")) fontSizeSetting = Font.SIZE_MEDIUM;
      if ( storedFontSize.equals("large")) fontSizeSetting= Font.SIZE_LARGE;
    }

    // Both fonts are fixed here for the whole run, so a size saved in settings only takes effect
    // after a restart.
    normalFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN, fontSizeSetting);
    boldFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD, fontSizeSetting);

    StringItem fsag=createCommonStringItem("","Розмір шрифта:");
    settingsForm.append(fsag);
    settingsForm.append(fontSizeChoiceGroup);

    // Flags follow the option order small, medium, large. The nested checks set exactly one of
    // them to true, so the settings screen opens with the size that is currently in effect.
    boolean[] sfs={true,false,false};
    if ( fontSizeSetting==Font.SIZE_SMALL){
      sfs[0]=true;
      sfs[1]=false;
      sfs[2]=false;
    } else {
      if ( fontSizeSetting==Font.SIZE_MEDIUM){
        sfs[0]=false;
        sfs[1]=true;
        sfs[2]=false;
      } else {
        if ( fontSizeSetting==Font.SIZE_LARGE){
          sfs[0]=false;
          sfs[1]=false;
          sfs[2]=true;
        }
      }
    }
    fontSizeChoiceGroup.setSelectedFlags(sfs);
    // The helper only covers elements that already exist, so it runs after the options are in the
    // group.
    this.setChoiseGroupFont(fontSizeChoiceGroup);

    // Row 0 opens the category list and row 1 opens the letter list; the selectCatalogTypeCommand
    // handler tests these two indexes.
    selectCatalogTypeForm.append("Категорії", null);
    selectCatalogTypeForm.append("Фірми по алфавіту", null);
    this.setListItemsFont(selectCatalogTypeForm);

    searchForm.append(createCommonStringItem("", "Уведіть текст: (ВЕЛИКІ БУКВИ)"));
    searchForm.append(searchTextField);

    searchForm.append(createCommonStringItem("", "Де шукати:"));
    searchForm.append(searchChoiceGroup);
    // When no flag is true on an EXCLUSIVE group, MIDP selects the first element, so the first
    // search option starts out selected.
    boolean[] cgo={false,false,false,false};
    searchChoiceGroup.setSelectedFlags(cgo);
    this.setChoiseGroupFont(searchChoiceGroup);

    // Menu rows get the bold font, while other lists use normalFont through setListItemsFont.
    int ii=0;
    while ( ii < menuForm.size() ){
      menuForm.setFont(ii, boldFont);
      ii++;
    }
  }

  /**
   * Shows a splash form with a title, picture and waiting text, then starts a DelayedStart given
   * this MIDlet. The lists built from the catalog stay empty until do_start fills them.
   */
  public void startApp()
  {

    Form af=new Form("");
    af.setCommandListener(this);
    StringItem si=new StringItem("","Ужгород INFOGUIDE©");
    si.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER);
    si.setFont(splashFont);
    af.append(si);
    // If splash.png fails to load, the waiting text is skipped as well, because it is added inside
    // the same try block.
    try{
        String appRoot = "";
      Image image=Image.createImage(appRoot+"/splash.png");
      ImageItem ii=new ImageItem("",image,Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER ,"");
      af.append(ii);
      si=new StringItem("","зачекайте...");
      si.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER);
      si.setFont(splashFont);
      af.append(si);

    }catch (IOException ex) { ex.printStackTrace();   }
     display.setCurrent(af);

    //запустим программу
    (new DelayedStart(this)).start();
  }

  /**
   * Creates the Catalog, fills the category, quick access and letter lists, and then picks the
   * first interactive screen. Each list is filled in the index order of its source, which is what
   * lets the handlers treat a selected row as a Catalog or Vector index.
   */
  public void do_start(){
        ds=new Catalog();

        //Create catalog list for navigation
        for (int i = 0; i < ds.categoryCount; i++)
        {
          // Row i of catalogsForm is category i, which openCatalogCommand passes to
          // subcategoriesOf and categoryLabel.
          catalogsForm.append(ds.categoryLabel(i),defaultIcon);
        }
        this.setListItemsFont(catalogsForm);

	CityDirectory cd = ds.quickAccess;

	{
	// Only quick-access categories whose categoryId is 0 become rows, and quickAccessItems keeps
	// them in the same order so showQuickAccessCompanies can index it by the selected row.
	Vector qaItems = new Vector();
	for (int i = 0; i < cd.categoryCount; i++)
		if(cd.categories[i].categoryId == 0)
			qaItems.addElement(cd.categories[i]);
	quickAccessItems = qaItems;
	}

	for(int i = 0; i < quickAccessItems.size(); i++) {
		Subcategory subcategory = (Subcategory)quickAccessItems.elementAt(i);
		// Each row shows the name followed by the count in parentheses; for example, a name with
		// countByCode returning 12 shows as "Name(12)".
		quickAccessForm.append(
			subcategory.name +
			"(" +
			 ds.quickAccess.countByCode(subcategory.key)
			+ ")"
			, defaultIcon
		);
	} // for

	this.setListItemsFont(quickAccessForm);

	// Letter rows follow the order of ds.letters; showABCCompanies passes the selected row index
	// to companiesByLetter.
	for(int i = 0; i < ds.letters.size(); i++) {
		String key = (String)ds.letters.elementAt(i);
		catalogSelectABCForm.append(key, null);
	}
	this.setListItemsFont(catalogSelectABCForm);

	//нагадаємо про оновлення через 30 днів
	if (new Date().getTime() - millis > 30L * 24 * 60 * 60 * 1000) {
		Form updateQuestionForm = new Form("[ Оновлення ]");
		updateQuestionForm.append(createCommonStringItem("", "Оновити довідник?"));
		updateQuestionForm.addCommand(yesCommand);
		updateQuestionForm.addCommand(noCommand);
		updateQuestionForm.setCommandListener(this);
		display.setCurrent(updateQuestionForm);
	} else
	display.setCurrent(menuForm);

  }

  /**
   * Hands a tel: URI or a web URL to platformRequest after removing CR and LF characters. This
   * matters because the phone items built in showCompany end in "\n" and their text is used as the
   * number. An IOException from the request is caught and ignored, so a failed call shows nothing.
   */
  public void callNumber(String tel){
    StringBuffer telphone = new StringBuffer();
    char[] telchars = tel.toCharArray();

    for(int i = 0; i < telchars.length; i++)
    {
      if(telchars[i] == '\n' || telchars[i] == '\r')
          continue; // skip line breaks

      telphone.append(telchars[i]);
    }
    tel = telphone.toString();
    try {
       platformRequest(tel);
    }
    catch(IOException ioe)
    {
    }
  }

  /**
   * Uses whatever normalFont holds at call time; the caller appends the returned item.
   */
  public StringItem createCommonStringItem(String lbl, String text){
    StringItem stringItem = new StringItem(lbl, text);
    stringItem.setFont(normalFont);
    return stringItem;
  }

  /**
   * Same as createCommonStringItem but with boldFont; used for the company name, address and phone
   * labels.
   */
  public StringItem createBoldStringItem(String lbl, String text){
    StringItem stringItem = new StringItem(lbl, text);
    stringItem.setFont(boldFont);
    return stringItem;
  }

  /**
   * Applies normalFont to each element present now; elements added later keep the default font.
   */
  public void setChoiseGroupFont(ChoiceGroup choiceGroup){
    int i=0;
    while (i < choiceGroup.size()){
      choiceGroup.setFont(i,normalFont);
      i++;
    }
  }

  /**
   * Same as setChoiseGroupFont for List rows; every list-filling method calls it after appending
   * and before showing the list.
   */
  public void setListItemsFont(List f){
    int i=0;
    while (i < f.size()){
      f.setFont(i,normalFont);
      i++;
    }
  }

  /**
   * Rebuilds contentForm with a notice and two link items whose default commands go to
   * commandAction(Command, Item). One requests javaUrl and the other apkUrl, and both end the
   * application right after the request. It is reached from menu index 5 and from the yes answer
   * to the update question.
   */
  private void showUpdateScreen(){
      contentForm.deleteAll();
      contentForm.setTitle("[ Оновлення каталогу ]");

      StringItem stringItem =createCommonStringItem("",updateNotice);
      contentForm.append(stringItem);

      stringItem = createCommonStringItem("","Оновити JAVA");
      stringItem.setLayout(StringItem.LAYOUT_LEFT);
      // Without an item command listener, the default command would have no handler and selecting
      // the link would do nothing.
      stringItem.setItemCommandListener(this);
      stringItem.setDefaultCommand(updateJavaCommand);
      contentForm.append(stringItem);

      stringItem = createCommonStringItem("",androidInstructions);
      contentForm.append(stringItem);

      stringItem = createCommonStringItem("","Оновити Android");
      stringItem.setLayout(StringItem.LAYOUT_LEFT);
      stringItem.setItemCommandListener(this);
      stringItem.setDefaultCommand(updateAndroidCommand);
      contentForm.append(stringItem);

      display.setCurrent(contentForm);
  }

  private void showCatalogABC(){
      display.setCurrent(catalogSelectABCForm);
  }

  private void showSearch(){
      display.setCurrent(searchForm);
  }

  private void showQuickAccess(){
      display.setCurrent(quickAccessForm);
  }


  /**
   * Uses the selected subcategory row as an index into subcategories, so it relies on
   * openCatalogCommand having filled that Vector in row order. A new companiesForm is built on
   * each call, and its back and select commands are added again because they belonged to the List
   * that was discarded.
   */
  private void showSubcategoryCompanies()
  {
      int selectedSubcatIndex=subcategoriesForm.getSelectedIndex();
      Subcategory subcategory=(Subcategory)subcategories.elementAt(selectedSubcatIndex);

        companies=null;
        if (companiesForm != null)
        {
          companiesForm.deleteAll();
          companiesForm=null;
        }
        companiesForm = new List("[ Список компаній ]", Choice.IMPLICIT);

        companiesForm.setCommandListener(this);
        companiesForm.addCommand(backCompaniesCommand);
        companiesForm.setSelectCommand(selectCompaniesCommand);

        // The returned Vector backs companiesForm row for row; openCompanyFromList later indexes
        // it with the selected row.
        companies=ds.companiesIn(subcategory.key);
        if (companies.size() > 0)
        {
          for (int j=0; j < companies.size(); j++)
          {
            Company company=(Company)companies.elementAt(j);
            companiesForm.append(company.name, contactIcon);
          }
        }

        // The count in the title comes from countCompaniesIn rather than from companies.size().
        companiesForm.setTitle(
                               subcategory.name+"("+
                               ds.countCompaniesIn(subcategory.key)+")"
                         );
        this.setListItemsFont(companiesForm);
        display.setCurrent(companiesForm);
  }

  /**
   * Follows the same pattern as showSubcategoryCompanies, but for the quick-access directory: the
   * selected row indexes quickAccessItems, and the new list is backed by quickCompanies.
   */
  private void showQuickAccessCompanies(){
          int selectedIndex=quickAccessForm.getSelectedIndex();
          Subcategory subcategory=(Subcategory)quickAccessItems.elementAt(selectedIndex);

          if (quickAccessCompaniesForm != null) {
                  quickAccessCompaniesForm.deleteAll();
                  quickAccessCompaniesForm=null;
          }

          // The placeholder title is replaced below by the subcategory name and its count.
          quickAccessCompaniesForm=new List("[   ]", Choice.IMPLICIT);
          quickAccessCompaniesForm.setCommandListener(this);
          quickAccessCompaniesForm.addCommand(backQuickCompaniesCommand);
          quickAccessCompaniesForm.setSelectCommand(selectQuickCompanyCommand);

          this.quickCompanies = null;
          this.quickCompanies = ds.quickAccess.findByCode(subcategory.key);

          if (quickCompanies.size() > 0)
          {
            for (int j=0; j < quickCompanies.size(); j++)
            {
              Company company=(Company)quickCompanies.elementAt(j);
              quickAccessCompaniesForm.append(company.name, null);
            }
          }


          quickAccessCompaniesForm.setTitle(
                               subcategory.name+"("+
                               ds.quickAccess.countByCode(subcategory.key)+")"
                          );

          this.setListItemsFont(quickAccessCompaniesForm);
          display.setCurrent(quickAccessCompaniesForm);
  }

  /**
   * Passes the selected letter row index to companiesByLetter and builds a new company list backed
   * by abcCompanies.
   */
  private void showABCCompanies(){
          int selectedIndex=catalogSelectABCForm.getSelectedIndex();

          if (selectABCCompaniesForm != null) {
                  selectABCCompaniesForm.deleteAll();
                  selectABCCompaniesForm= null;
          }

          selectABCCompaniesForm = new List("[ Компанії ]", Choice.IMPLICIT);
          selectABCCompaniesForm.setCommandListener(this);
          selectABCCompaniesForm.addCommand(backABCCompaniesCommand);
          selectABCCompaniesForm.setSelectCommand(selectABCCompanyCommand);

          this.abcCompanies = null;
          this.abcCompanies = ds.companiesByLetter(selectedIndex);

          if (abcCompanies.size() > 0)
          {
            for (int j=0; j < abcCompanies.size(); j++)
            {
              Company company=(Company)abcCompanies.elementAt(j);
              selectABCCompaniesForm.append(company.name, contactIcon
                                   );
            }
          }

          this.setListItemsFont(selectABCCompaniesForm);
          display.setCurrent(selectABCCompaniesForm);
  }

  /**
   * Each open method sets companySource before calling showCompany so the company screen's back
   * command returns to the list that opened it.
   */
  private void openCompanyFromList(){
      this.companySource = COMPANY_NAVIGATE;
      int selectedCompanyIndex=companiesForm.getSelectedIndex();
      Company company=(Company)companies.elementAt(selectedCompanyIndex);
      showCompany(company);
  }

  private void openQuickAccessCompany(){
      this.companySource = COMPANY_QA;
      int selectedCompanyIndex = quickAccessCompaniesForm.getSelectedIndex();
      Company company=(Company)quickCompanies.elementAt(selectedCompanyIndex);
      showCompany(company);
  }

  private void openABCCompany(){
          this.companySource = COMPANY_ABC;
          int index = selectABCCompaniesForm.getSelectedIndex();
          Company company = (Company)abcCompanies.elementAt(index);
          showCompany(company);
  }

  /**
   * Splits on the three-character separator "+++". For example, "A+++B" yields "A" and "B". Text
   * without the separator yields a one-element Vector holding the whole string, and a trailing
   * "+++" adds an empty last element. Each pass cuts off the part before the separator together
   * with the separator itself (dpos + 3). If src is null, the exception is caught and printed, and
   * an empty Vector is returned.
   */
  private static Vector splitPhones(String src)
  {
    Vector result = new Vector();
    String div = "+++";

    System.out.println("split start...................");
    try {
      int dpos;
      while ((dpos = src.indexOf(div)) >= 0)
        {
          result.addElement(src.substring(0, dpos));
          src = src.substring(dpos+div.length());
        }
      result.addElement(src);
    }
    catch (Exception ex) {
      System.out.println("splitAddressString exception:");
      ex.printStackTrace();
    }
    return result;
  }

  /**
   * Reuses the single companyForm: it is cleared, then filled with the name and address in bold,
   * the description, one item per phone entry, and the comments. Each phone item has callCommand
   * as its default command, so selecting one sends the item text through commandAction(Command,
   * Item) to callNumber.
   */
  private void showCompany(Company company){
          companyForm.deleteAll();
          companyForm.setTitle(company.name);

          StringItem si=null;
          si=createBoldStringItem("",company.name+"\n");
          companyForm.append(si);
          si=createCommonStringItem("",company.description+"\n");
          companyForm.append(si);
          si=createBoldStringItem("",company.address+"\n");
          companyForm.append(si);

	  String phoneString = company.phones;
	  // An empty phone string adds no phone items at all.
	  if(phoneString.length() > 0) {
		Vector phones = splitPhones(phoneString);
		for(int i = 0; i < phones.size(); i++) {
			String phone = (String)phones.elementAt(i);
			String phoneString2 = phone.trim();

			// a "[label]" prefix is shown in bold, the number after it stays callable
			int pos1 = phoneString2.indexOf("[");
			int pos2 = phoneString2.indexOf("]");

			// When both brackets are present, the bracketed text becomes a bold label. For
			// "[Office] 555", pos1=0 and pos2=7, substring(0,7) gives "[Office", and the '['
			// turned into '\0' is removed by trim, which strips characters up to U+0020, leaving
			// "Office".
			if(pos1 >= 0 && pos2 >= 0) {
				String label = phoneString2.substring(pos1, pos2).replace('[', '\0').replace(']', '\0').trim();

				StringItem ss = createBoldStringItem("",label+"\n");
		        	companyForm.append(ss);

				// A callable number item is added only when characters follow ']'; "[Office]"
				// alone produces just the label.
				if(pos2 < phoneString2.length() - 1) {
					ss=createCommonStringItem("",phoneString2.substring(pos2+1).replace(' ', '\0').trim()+"\n");
					ss.setItemCommandListener(this);
					ss.setDefaultCommand(callCommand);
					companyForm.append(ss);
				}
			} else {
				// An entry without brackets becomes a single callable item as a whole.
				StringItem ss=createCommonStringItem("",phoneString2.replace(' ', '\0').trim()+"\n");
	  			ss.setItemCommandListener(this);
	  			ss.setDefaultCommand(callCommand);
	        		companyForm.append(ss);
			}
		} // for
	}

          si=createCommonStringItem("",company.comments+"\n");
          companyForm.append(si);

          display.setCurrent(companyForm);
  }

  /**
   * Needs a text of at least two characters, counted before trimming, and a selected option;
   * otherwise it returns and the search screen stays shown. Every company in the catalog and then
   * in the quick-access directory is tested with the same SearchEngine. The hits go through
   * Sorter.sortByName, and the returned Vector both backs the result rows and is indexed by
   * openSearchResult.
   */
  private void runSearch(){
    String txt=this.searchTextField.getString();
    if ( txt == null || txt.length() < 2 ) return;
    txt=txt.trim();

    int search_option =this.searchChoiceGroup.getSelectedIndex();
    if ( search_option == -1 ) return;

          // Drops the previous results before the new search replaces them.
          if ( searchResults != null){
            searchResults.removeAllElements();
          }
          searchResults=null;

          // match companies of both the catalog and the quick access directory, then sort the hits
          Vector found = new Vector();
          SearchEngine matcher = new SearchEngine();
          for (int j=0; j < ds.companyCount; j++)
          {
            Company company=ds.companies[j];
            if (matcher.matches(company, txt, search_option)) found.addElement(company);
          }
          for (int j=0; j < ds.quickAccess.companyCount; j++)
          {
            Company company=ds.quickAccess.companies[j];
            if (matcher.matches(company, txt, search_option)) found.addElement(company);
          }
          searchResults = new Sorter().sortByName(found);
            if (searchResultsForm != null) {
                  searchResultsForm.deleteAll();
                  searchResultsForm=null;
          }
          // A new result list is built on each search, with its back and select commands added
          // again.
          searchResultsForm=new List("[ Результат ]", Choice.IMPLICIT);
          searchResultsForm.setCommandListener(this);
          searchResultsForm.addCommand(backSearchResultsCommand);
          searchResultsForm.setSelectCommand(selectSearchResultCommand);

          if (searchResults.size() > 0)
          {
            for (int j=0; j < searchResults.size(); j++)
            {
            Company company=(Company)searchResults.elementAt(j);
              searchResultsForm.append(company.name, null);
            }
          }
  this.setListItemsFont(searchResultsForm);
  display.setCurrent(searchResultsForm);
  }

  /**
   * Records the search as the source so the company back command returns to searchResultsForm.
   */
  private void openSearchResult(){
      companySource=COMPANY_SEARCH;
      int selectedIndex=searchResultsForm.getSelectedIndex();
      Company company=(Company)searchResults.elementAt(selectedIndex);
      showCompany(company);
  }

  public void pauseApp() {    }

  public void destroyApp(boolean parm1) {
  }

  /**
   * Handles the default commands of single items. callCommand prefixes "tel:" to the item text and
   * dials it; the two update commands request their URL and then end the application, ignoring any
   * exception from doing so.
   */
  public void commandAction(Command c, Item i){
    if ( c == callCommand ){
      StringItem sit=(StringItem)i;
      String phone="tel:"+sit.getText();
      this.callNumber(phone);
    }
    if ( c == gotoCommand ){
      StringItem sit=(StringItem)i;
      String site=sit.getText();

        (new CallThread(this,this.waitForever())).start();
    }
    if ( c == this.updateJavaCommand ){
      this.callNumber(javaUrl);
      try{
        this.destroyApp(false);
        this.notifyDestroyed();
      } catch(Exception ex){}
    }
    if ( c == this.updateAndroidCommand){
      this.callNumber(apkUrl);
      try{
        this.destroyApp(false);
        this.notifyDestroyed();
      } catch(Exception ex){}
    }
  }

  /**
   * Each branch is a separate if rather than an else-if. The commands are distinct objects, so at
   * most one branch matches a given c; dispatch goes by identity, not by label.
   */
  public void commandAction(Command c, Displayable dl){
    int selectedIndex=0;
      if ( c == this.exitCommand){
        this.destroyApp(false);
        this.notifyDestroyed();
      }
      if(c==this.openCommand) display.setCurrent(emptyForm);

      if ( c == backStartCommand ){
          display.setCurrent(startForm);
      }

      // Menu indexes follow the constructor's append order: 0 catalog type, 1 search, 2 quick
      // access, 3 settings, 4 help, 5 update, 6 about, 7 exit.
      if(c==this.selectMenuCommand) {
        selectedIndex=menuForm.getSelectedIndex();
        if ( selectedIndex == 7 ) {
          this.destroyApp(false);
          notifyDestroyed();
        }
        // The About screen adds two contact items with callCommand as their default command, so
        // selecting one dials the text shown after its label.
        if ( selectedIndex == 6 ) {
          contentForm.deleteAll();
          contentForm.setTitle("[ Про Довідник ]");
          StringItem stringItem = createCommonStringItem(
"Доброго часу, шановні жителі та гості Ужгорода. \n"+
" Ми раді представити Вам безкоштовний адресно-телефонний довідник INFOGUIDE© Ужгород. \n"+
" Даний довідник допоможе Вам оперативно в будь-якому місці, маючи під рукою тільки"+
" мобільний телефон, знайти потрібне Вам підприємство чи фірму. \n"+
" В даний момент довідник знаходится в режимі наповнення інформації, оновлюйтесь при"+
" нагадуванні й у вас у руках буде завжди точна та актуальна інформация! З повагою, INFOGUIDE. \n"+
" Всі права захищено, згідно діючого законодавства України",
""
                                                              );
          contentForm.append(stringItem);

          stringItem = createCommonStringItem("Для відгуків:","+380000000001");
          stringItem.setItemCommandListener(this);
          stringItem.setDefaultCommand(callCommand);
          contentForm.append(stringItem);

          stringItem = createCommonStringItem("Додати компанію:","+380000000002");
          stringItem.setItemCommandListener(this);
          stringItem.setDefaultCommand(callCommand);
          contentForm.append(stringItem);

        display.setCurrent(contentForm);
      }


        // The help text is rebuilt on each visit because helpForm is cleared first.
        if(selectedIndex==4) {
          helpForm.deleteAll();
          helpForm.setTitle("[ Допомога ]");
          StringItem stringItem = createCommonStringItem("",helpText);
          helpForm.append(stringItem);

          display.setCurrent(helpForm);

        } // helpForm

        if ( selectedIndex == 5)this.showUpdateScreen();

        if(selectedIndex==2) this.showQuickAccess();

        if(selectedIndex==3) {
          display.setCurrent(this.settingsForm);
        }
        if(selectedIndex==1) this.showSearch();


        if(selectedIndex==0){
          display.setCurrent(this.selectCatalogTypeForm);
        }

      }

      // backCommand sits on contentForm, helpForm, catalogsForm, catalogSelectABCForm,
      // selectCatalogTypeForm, quickAccessForm, searchForm and settingsForm, and each of these
      // returns to the main menu.
      if(c==backCommand) display.setCurrent(menuForm);

      // The selected catalog row equals the category index, because do_start appended the
      // categories in index order. The old subcategory Vector and list are cleared, then a new
      // list is filled from subcategoriesOf, row for row.
      if ( c == this.openCatalogCommand ){
        selectedIndex=catalogsForm.getSelectedIndex();
	System.out.println("selected: "+selectedIndex);
        if ( this.subcategories != null){
          subcategories.removeAllElements();
          subcategories=null;
        }
        if (subcategoriesForm != null)
        {
          subcategoriesForm.deleteAll();
          subcategoriesForm=null;
        }

          subcategoriesForm = new List("[ Список підкаталогів ]", Choice.IMPLICIT);
          subcategoriesForm.setCommandListener(this);
          subcategoriesForm.addCommand(backSubcategoriesCommand);
          subcategoriesForm.setSelectCommand(selectSubcategoryCommand);

          subcategories=ds.subcategoriesOf(selectedIndex);
System.out.println("subcats: "+subcategories.size());
          if ( subcategories.size()>0){
          for (int i=0; i<subcategories.size(); i++)
          {
		// An exception for one row is printed, and the loop moves on to the next subcategory.
		try {
            Subcategory subcategory=(Subcategory)subcategories.elementAt(i);
System.out.println("load subcat: "+subcategory.name);
            String text = subcategory.name+"("+ds.countCompaniesIn(subcategory.key)+")";
System.out.println("caption: "+text);
            subcategoriesForm.append(text,defaultIcon);
		} catch (Exception ex) {
			 System.out.println("openSubCatalog() exception.\n");
      			ex.printStackTrace();
		}
          }
          }
System.out.println("load title...");
            // The list title is the same category label that was shown on the selected row.
            String title = ds.categoryLabel(selectedIndex);
System.out.println("title: "+title);
            subcategoriesForm.setTitle(title);
System.out.println("start to open.. ");
          setListItemsFont(subcategoriesForm);
          display.setCurrent(subcategoriesForm);

      }

      // The back chain runs companyForm, then companiesForm, then subcategoriesForm, then
      // catalogsForm.
      if ( c == backSubcategoriesCommand )
      {
          display.setCurrent(catalogsForm);
      }

      if ( c == backCompaniesCommand )
      {
        display.setCurrent(subcategoriesForm);
      }

      if ( c == selectCompaniesCommand ) this.openCompanyFromList();

      if ( c == this.selectSubcategoryCommand ) this.showSubcategoryCompanies();

      if ( c==this.backCompanyCommand )
      {
        // Picks the list that opened the company screen, using the source recorded by the open
        // method.
        if ( this.companySource == COMPANY_NAVIGATE )
          display.setCurrent(companiesForm); else
          if (this.companySource == COMPANY_SEARCH )
            display.setCurrent(searchResultsForm); else
              if (this.companySource == COMPANY_QA )
                display.setCurrent(quickAccessCompaniesForm); else
                  if (this.companySource == COMPANY_ABC )
                    display.setCurrent(selectABCCompaniesForm);

      }

      if ( c == findCommand ) this.runSearch();

      if ( c == backSearchResultsCommand )this.showSearch();

      if ( c == selectSearchResultCommand ) this.openSearchResult();

      if ( c == this.backQuickCompaniesCommand ) this.showQuickAccess();

      if ( c == this.selectQuickAccessCommand ) this.showQuickAccessCompanies();

      if ( c == this.selectQuickCompanyCommand ) this.openQuickAccessCompany();

      // Row 1 opens the letter list and row 0 opens the category list, matching the append order
      // in the constructor.
      if ( c == this.selectCatalogTypeCommand ){
        int itemIndex=this.selectCatalogTypeForm.getSelectedIndex();
            if(itemIndex==1) this.showCatalogABC();
            if(itemIndex==0) display.setCurrent(catalogsForm);
      }

        if ( c == backABCCompaniesCommand ) this.showCatalogABC();
        if ( c == selectABCCommand ) this.showABCCompanies();
        if ( c == this.selectABCCompanyCommand ) this.openABCCompany();

      // Maps the selected index to its word and writes it to record 1. The fonts are only rebuilt
      // by the constructor, so the alert asks for a restart. A two-second info alert is shown over
      // the settings screen, which returns once the alert closes.
      if(c==saveSettingsCommand){
        int sel=this.fontSizeChoiceGroup.getSelectedIndex();
        if ( sel != -1 ){
	  String fontsize="medium";
	  if(sel == 0) fontsize="small";
	  if(sel == 1) fontsize="medium";
	  if(sel == 2) fontsize="large";
          RecordStoreText fontSizeStore = new RecordStoreText(null,"fs_options", 60);
          fontSizeStore.writeRecord(1, fontsize);
          fontSizeStore.close();
          Alert a=new Alert("Збережено", "Зміни збережено. Перезапустіть програму.", null, AlertType.INFO);
          a.setTimeout(2000);
          this.display.setCurrent(a);
        }
      }


      // These two commands exist only on the update question form built in do_start.
      if ( c == this.yesCommand)this.showUpdateScreen();
      if (c == this.noCommand) this.display.setCurrent(menuForm);

  }

  private Runnable waitForever(){
    while(true) ;
  }
  static void logException(Midlet app, Exception ex ){
    ex.printStackTrace();
  }

}
