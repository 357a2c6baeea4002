/*
 * Keeps a ten-entry high-score table. It loads the table from a single-record store, draws it on a
 * full-screen canvas, and writes it back once a new name is typed. insertScore shifts lower
 * entries down, places the score and shows a form with a name field. commandAction then stores the
 * typed name at editIndex, rewrites the whole store and shows the table again. The arrays names
 * and scores are the shared state, kept highest-first, and returnScreen is where any key press
 * goes. Images are loaded in showNotify and dropped in hideNotify, so paint relies on showNotify
 * having run first.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class HighScoreCanvas extends FullCanvas implements CommandListener
{
    /**
     * Doubles as the record store name, so changing it leaves previously saved scores in a store
     * that is no longer read.
     */
    public final String title = "Caveman HighScore";
    
    /**
     * Fixes the record layout as well as the array sizes: the constructor reads exactly this many
     * int/UTF pairs from the stored record.
     */
    public final int entryCount = 10;
    
    public Image headerImage;
    
    public Image tileImage;
    
    /**
     * Parallel to scores, index 0 is rank 1; insertScore keeps both arrays in descending score
     * order.
     */
    public String[] names;
    
    public int[] scores;
    
    private Command confirmCommand = new Command("确认", Command.BACK, 1);
    
    public GameMidlet midlet;
    
    public Displayable returnScreen = null;
    
    /**
     * Slot whose name the confirm command fills in; set by insertScore just before the name form
     * is shown.
     */
    public int editIndex;
    
    public TextField nameField;
    
    public HighScoreCanvas(GameMidlet midlet)
    {
        super();
        
        this.midlet = midlet;
        
        names = new String[entryCount];
        scores = new int[entryCount];
        
        // The table is one record holding entryCount pairs, each a 4-byte int score followed by a
        // writeUTF name.
        byte[] info = null;
        try
        {
            RecordStore rs = RecordStore.openRecordStore(title,true);
            // Anything other than exactly one record is treated as missing or unusable and
            // replaced with defaults.
            if(rs.getNumRecords() != 1)
            {
                // Missing or unexpected store: recreate it with default entries
                rs.closeRecordStore();
                // Deleting and recreating the store empties it, so the new record gets id 1, which
                // is the id the else branch and later runs read.
                RecordStore.deleteRecordStore(title);
                
                rs = RecordStore.openRecordStore(title,true);
                
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                
                String defaultName = "未知";
                for(int i = 0; i < entryCount; i++)
                {
                    scores[i] = 0;
                    names[i] = defaultName;
                    dos.writeInt(0);
                    dos.writeUTF(defaultName);
                }
                
                info = bos.toByteArray();
                rs.addRecord(info,0,info.length);
                
                rs.closeRecordStore();
            }
            else
            {
                // The single record always has id 1, because every write path deletes the store
                // before adding it.
                info = rs.getRecord(1);
                
                ByteArrayInputStream bis = new ByteArrayInputStream(info);
                
                DataInputStream dis = new DataInputStream(bis);
                
                for(int i = 0; i < entryCount; i++)
                {
                    scores[i] = dis.readInt();
                    names[i] = dis.readUTF();
                }
                
                rs.closeRecordStore();
            }
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
            e.printStackTrace();
        }
    }
    
    public void showNotify()
    {
        try
        {
            headerImage = Image.createImage("/resources/highscores.png");
            tileImage = Image.createImage("/resources/highScoreTile.png");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Drops both images while another screen is current so their memory can be reclaimed;
     * showNotify reloads them.
     */
    public void hideNotify()
    {
        headerImage = null;
        tileImage = null;
        System.gc();
    }
    
    /**
     * Only the confirm command from the name form is handled; the canvas itself shows no commands.
     */
    public void commandAction(Command cmd,Displayable d)
    {
        if(cmd == confirmCommand)
        {
            try
            {
                // An empty entry is stored as a single space rather than an empty string.
                if(nameField.getString().length() > 0)
                {
                    names[editIndex] = nameField.getString();
                }
                else
                {
                    names[editIndex] = " ";
                }
                
                // The store is rewritten by deleting and recreating it, so the table stays in one
                // record with id 1, as the constructor expects.
                RecordStore.deleteRecordStore(title);
                
                RecordStore rs = RecordStore.openRecordStore(title,true);
                
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                
                for(byte i = 0; i < entryCount; i++)
                {
                    dos.writeInt(scores[i]);
                    dos.writeUTF(names[i]);
                }
                
                byte[] info = bos.toByteArray();
                rs.addRecord(info,0,info.length);
                rs.closeRecordStore();
            }
            catch(Exception e)
            {
                System.out.println(e.toString());
                e.printStackTrace();
            }
            
            // After saving, the table itself is shown; the next key press then goes to the
            // returnScreen set by insertScore.
            Display.getDisplay(midlet).setCurrent(this);
        }
    }
    
    /**
     * Clears to black, draws the header at the top, tiles the rest of the screen with 12x12 tiles,
     * then draws one text row per entry.
     */
    public void paint(Graphics g)
    {
        int top = 0;
        int stringSpace = 16;
        int leftMargin = 5;
        g.setColor(0);
        g.fillRect(0,0,getWidth(),getHeight());
        g.drawImage(headerImage,0,0,Graphics.TOP | Graphics.LEFT);
        top += headerImage.getHeight();
        
        int tw = 12;
        int th = 12;
        
        // Column and row counts round up so partial tiles cover the right and bottom edges, e.g.
        // width 128 gives 10 full columns plus 1 for the remaining 8 pixels.
        int xTiles = getWidth() / tw;
        int yTiles = (getHeight() - top) / th;
        
        if(getWidth() % tw != 0)
            xTiles++;
        if((getHeight() - top) % th != 0)
            yTiles++;
        
        int currentX = 0;
        int currentY;
        
        for(byte i = 0; i < xTiles; i++)
        {
            currentY = headerImage.getHeight();
            for(byte j = 0; j < yTiles; j++)
            {
                g.drawImage(tileImage,currentX,currentY,Graphics.TOP | Graphics.LEFT);
                currentY += th;
            }
            currentX += tw;
        }
        
        // Leaves a 6-pixel gap between the header and the first row.
        top += 6;
        
        // setColor uses only the low 24 bits, so this is plain black text.
        g.setColor(0xFF000000);
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        // Each row is 16 pixels tall, with the rank and name on the left and the score
        // right-aligned, both 5 pixels from the edges.
        for(byte i = 0; i < entryCount; i++)
        {
            g.drawString((i + 1) + ". " + this.names[i],leftMargin,top,
                         Graphics.TOP | Graphics.LEFT);
                         
            g.drawString("" + scores[i],this.getWidth() - leftMargin,top,
                         Graphics.TOP | Graphics.RIGHT);
            
            top += stringSpace;
        }
    }
    
    /**
     * Finds the first slot whose score is strictly lower, so a tie ranks below the existing entry.
     * Later entries shift down from the bottom and the last one is dropped, e.g. score 45 into
     * 50,40,30,… lands at index 1 and pushes 40 to index 2. If no slot qualifies, only
     * returnScreen changes and no form is shown.
     */
    public void insertScore(int score,Displayable returnScreen)
    {
        this.returnScreen = returnScreen;
        
        for(byte i = 0; i < entryCount; i++)
        {
            if(score > scores[i])
            {
                for(byte j = entryCount - 1; j > i; j--)
                {
                    scores[j] = scores[j - 1];
                    names[j] = names[j - 1];
                }
                
                editIndex = i;
                
                scores[i] = score;
                
                Form f = new Form("新的得分记录!");
                
                // The name field accepts at most 10 characters of any kind.
                nameField = new TextField("排名." + (i + 1) + " 得分 " + score, "",10,TextField.ANY);
                
                f.append(nameField);
                f.addCommand(confirmCommand);
                f.setCommandListener(this);
                
                Display.getDisplay(midlet).setCurrent(f);
                
                return;
            }
        }
    }
    
    /**
     * Uses the same strict comparison as insertScore, so it returns true exactly when insertScore
     * would place the score.
     */
    public boolean isHighScore(int score)
    {
        for(byte i = 0; i < entryCount; i++)
        {
            if(score > scores[i])
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Remembers where a key press should return before showing the table.
     */
    public void showFrom(Displayable returnScreen)
    {
        this.returnScreen = returnScreen;
        Display.getDisplay(midlet).setCurrent(this);
    }
    
    /**
     * Any key leaves the table and returns to the remembered screen.
     */
    public void keyPressed(int keyCode)
    {
        Display.getDisplay(midlet).setCurrent(returnScreen);
    }
}
