/*
 * Runs the start-up sequence and the main menu. The constructor loads the saved settings and the
 * unlocked level from two one-byte record stores, then builds the static menu, settings, help and
 * about screens. It also starts a 50 ms timer with a GameTimerTask. The state field picks what
 * paint draws: brand logo, publisher screen, splash, then a shrinking-clip loading view once a
 * level is chosen. onTimer steps through the timed screens, and commandAction routes menu,
 * level-list and form commands. The static forms, the settings group and saveSettings/saveLevel
 * are shared at class level, and saveLevel writes GameSettings.unlockedLevel back to its store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class SplashCanvas extends FullCanvas implements CommandListener
{
    /**
     * 0 shows the brand logo, 1 the publisher screen, 2 the splash waiting for a key, and 3 the
     * loading animation after a level is picked; onTimer moves 0→1→2 and commandAction sets 3.
     */
    public byte state;
    
    public short screenHeight;
    public short screenWidth;
    
    public Image brandLogo = null;
    
    /**
     * Both commands share the BACK type and priority; commandAction tells them apart by identity,
     * and okCommand is attached only to the settings form.
     */
    public static Command backCommand = new Command("返回", Command.BACK, 1);
    public static Command okCommand = new Command("确认", Command.BACK, 1);
    
    public static List mainMenu;
    
    /**
     * Menu dispatch compares the selected text against these entries, so their order decides which
     * action each row triggers and must match the icon order built in the constructor.
     */
    public static String[] menuItems = {"新的游戏",
                                         "选择关卡",
                                         "积分排名",
                                         "游戏设置",
                                         "游戏帮助",
                                         "关于游戏",
                                         "退出游戏"};
    
    /**
     * Set once the splash is reached; keyPressed ignores keys until then.
     */
    public boolean introDone = false;
    
    public static Image bonusIcon;
    public static Image levelIcon;
    public static Image tipIcon;
    public static Image firstIcon;
    
    public GameMidlet midlet;
    
    public Timer timer;
    
    public GameTimerTask timerTask;
    
    public Image publisherLogo;
    
    /**
     * Inset in pixels on each side of the clip used by state 3; grows each tick until it reaches
     * half the screen size.
     */
    public short splashX = 0;
    public short splashY = 0;
    
    /**
     * Milliseconds counted in the current timed state, advanced by 50 per onTimer call.
     */
    public long elapsed = 0;
    
    public boolean active = true;
    
    public static Form settingsForm;
    public static Form helpForm;
    public static Form aboutForm;
    public static ChoiceGroup settingsGroup;
    
    public List levelList;
    
    public Image splashImage;
    
    /**
     * Throws if the publisher logo, splash or icon sheet cannot be loaded; only the brand logo is
     * optional.
     */
    public SplashCanvas(GameMidlet midlet,boolean splashOn) throws Exception
    {
        super();
        
        this.midlet = midlet;
        screenHeight = (short) this.getHeight();
        screenWidth = (short) this.getWidth();
        
        this.publisherLogo = Image.createImage("/resources/ms_logo.png");
        this.splashImage = Image.createImage("/resources/splash.png");
        
        try
        {
            brandLogo = Image.createImage("/resources/brand_logo.png");
        }
        catch(Exception e) {}
        
        // With the intro on, a missing brand logo skips straight to the publisher screen; with it
        // off, the splash shows immediately.
        if(splashOn)
        {
            if(brandLogo != null)
                state = 0;
            else
                state = 1;
        }
        else
            state = 2;
        
        Image mainIcons = Image.createImage("/resources/icons.png");
        
        // One icon per menu row, in the same order as menuItems; each is a 12x12 tile whose column
        // in the sheet is the first number.
        Image[] images = new Image[7];
        
        images[0] = cropTile(mainIcons,5,0,12,12,0,0);
        images[1] = cropTile(mainIcons,6,0,12,12,0,0);
        images[2] = cropTile(mainIcons,4,0,12,12,0,0);
        images[3] = cropTile(mainIcons,0,0,12,12,0,0);
        images[4] = cropTile(mainIcons,1,0,12,12,0,0);
        images[5] = cropTile(mainIcons,3,0,12,12,0,0);
        images[6] = cropTile(mainIcons,2,0,12,12,0,0);
        
        bonusIcon = cropTile(mainIcons,10,0,12,12,0,0);
        levelIcon = images[1];
        tipIcon = images[2];
        firstIcon =images[0];
        
        Image[] settingIcons = new Image[3];
        settingIcons[0] = cropTile(mainIcons,7,0,12,12,0,0);
        settingIcons[1] = cropTile(mainIcons,8,0,12,12,0,0);
        settingIcons[2] = cropTile(mainIcons,9,0,12,12,0,0);
        
        mainIcons = null;
        
        System.gc();
        
        try
        {
            RecordStore settingsStore = RecordStore.openRecordStore("settings",true);
            
            byte[] status;
            
            // The settings record is one byte of flags; a new store starts at 7, which turns all
            // three options on.
            if(settingsStore.getNumRecords() == 0)
            {
                status = new byte[1];
                status[0] = 7;
                settingsStore.addRecord(status,0,1);
            }
            else
                status = settingsStore.getRecord(1);
            
            settingsStore.closeRecordStore();
            
            // bit 0: music, bit 1: sound, bit 2: vibration
            GameSettings.musicOn = ((status[0] & 1) == 1) ;
            GameSettings.soundOn = ((status[0] & 2) == 2);
            GameSettings.vibrationOn = ((status[0] & 4) == 4);
            
            // The levels record is one byte holding the highest unlocked level index, 0 on the
            // first run.
            RecordStore levelStore = RecordStore.openRecordStore("levels",true);
            
            byte[] levelStatus;
            
            if(levelStore.getNumRecords() == 0)
            {
                levelStatus = new byte[1];
                levelStatus[0] = 0;
                levelStore.addRecord(levelStatus,0,1);
            }
            else
            {
                levelStatus = levelStore.getRecord(1);
            }
            
            levelStore.closeRecordStore();
            
            GameSettings.unlockedLevel = levelStatus[0];
        }
        catch(Exception e) {}
        
        settingsForm = new Form("游戏设置");
        
        String[] settingStrings = {"音乐","声音","振动"};
        
        // A multiple-choice group whose indices 0–2 match flag bits 0–2, so saveSettings can map
        // them back directly.
        settingsGroup = new ChoiceGroup("",
                                        Choice.MULTIPLE,
                                        settingStrings,
                                        settingIcons);
        
        settingsGroup.setSelectedIndex(0,GameSettings.musicOn);
        settingsGroup.setSelectedIndex(1,GameSettings.soundOn);
        settingsGroup.setSelectedIndex(2,GameSettings.vibrationOn);
        
        settingsForm.append(settingsGroup);
        settingsForm.addCommand(okCommand);
        settingsForm.setCommandListener(this);
        
        helpForm = new Form("游戏帮助");
        
        String helpMessage = "圣诞老人丢失了他全部的圣诞礼物.帮助他从每个关卡中收集礼物.要当心穿梭在森林中的怪物,"+
                             "并且那雪球将会掉下封锁拾取礼物的路,您可以推开那雪球来拾取礼物.\n"+
                             "使用2,4,6,8或方向键来移动.\n"+
                             "使用5键来开启当前关卡的地图,帮助您查看.";
        
        helpForm.append(helpMessage);
        
        helpForm.addCommand(backCommand);
        helpForm.setCommandListener(this);
        
        aboutForm = new Form("关于游戏");
        
        String aboutMessage = "圣诞历险记 版本" + midlet.getAppProperty("MIDlet-Version") + "圣诞历险记是Brightfield公司开发的一个游戏."+
                              "未经允许,不得用于任何商业传播,违者必究.此游戏由XYZ汉化组Alex.K汉化.更多精彩内容,欢迎访问我们的网站:www.localization-team.example";
        
        aboutForm.append(aboutMessage);
        
        aboutForm.addCommand(backCommand);
        aboutForm.setCommandListener(this);
        
        // IMPLICIT, so choosing a row sends List.SELECT_COMMAND to commandAction.
        mainMenu = new List("主菜单",List.IMPLICIT,menuItems,images);
        mainMenu.setCommandListener(this);
        
        timer = new Timer();
        
        timerTask = new GameTimerTask(this);
        
        // First tick after 50 ms, then every 50 ms; onTimer's fixed 50 ms step matches this
        // period.
        timer.schedule(timerTask,50,50);
        
        // With the intro off, this does what onTimer does on reaching state 2: marks the intro
        // done and starts the track.
        if(state == 2)
        {
            introDone = true;
            GameSettings.playTrack(6,0);
        }
        
        repaint();
    }
    
    /**
     * Draws the source shifted so the wanted tile lands at the origin of a tw×th image, which
     * clips everything else. For example, tileX 5 with tw 12 draws the source at x −60, exposing
     * source pixels 60–71. Image.createImage(Image) then returns an immutable copy for use in
     * lists and choice groups.
     */
    public Image cropTile(Image source,int tileX,int tileY,int tw,int th,int offsetX,int offsetY)
    {
        Image tile = Image.createImage(tw,th);
        Graphics g = tile.getGraphics();
        
        g.drawImage(source,-offsetX - tileX * tw,-offsetY - tileY * th,Graphics.TOP | Graphics.LEFT);
        
        tile = Image.createImage(tile);
        
        return tile;
    }
    
    /**
     * Writes only when a checkbox differs from the current settings, then rebuilds the flag byte
     * with the same bit layout the constructor reads.
     */
    public static void saveSettings()
    {
        if(settingsGroup.isSelected(0) != GameSettings.musicOn ||
                settingsGroup.isSelected(1) != GameSettings.soundOn ||
                settingsGroup.isSelected(2) != GameSettings.vibrationOn)
        {
            GameSettings.musicOn = settingsGroup.isSelected(0);
            GameSettings.soundOn = settingsGroup.isSelected(1);
            GameSettings.vibrationOn = settingsGroup.isSelected(2);
            
            try
            {
                // Deleting first leaves the new one-byte record as id 1, the id the constructor
                // reads.
                RecordStore.deleteRecordStore("settings");
                RecordStore settingsStore = RecordStore.openRecordStore("settings",true);
                
                byte[] status = new byte[1];
                status[0] = 0;
                
                if(GameSettings.musicOn)
                    status[0] |= 1;
                if(GameSettings.soundOn)
                    status[0] |= 2;
                if(GameSettings.vibrationOn)
                    status[0] |= 4;
                
                settingsStore.addRecord(status,0,1);
                settingsStore.closeRecordStore();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * backCommand returns to the menu from any form or the level list; okCommand saves settings;
     * SELECT_COMMAND comes from the level list or the main menu.
     */
    public void commandAction(Command cmd,Displayable displayable)
    {
        if(cmd == backCommand)
        {
            Display.getDisplay(midlet).setCurrent(mainMenu);
        }
        else if(cmd == okCommand)
        {
            // After saving, sound 6 is played as an effect when music is off, otherwise as the
            // track.
            saveSettings();
            if(!GameSettings.musicOn)
                GameSettings.playEffect(6);
            else
                GameSettings.playTrack(6,0);
            Display.getDisplay(midlet).setCurrent(mainMenu);
        }
        else if(cmd == List.SELECT_COMMAND)
        {
            if(displayable == levelList)
            {
                // A valid selection stores its index as the level and starts the loading state;
                // with no selection the canvas is shown unchanged.
                if(levelList.getSelectedIndex() >= 0)
                {
                    GameSettings.selectedLevel = (byte) levelList.getSelectedIndex();
                    state = 3;
                }
                
                Display.getDisplay(midlet).setCurrent(this);
            }
            else
            {
                // Dispatch is by the row's text, not its index.
                String selectedString = mainMenu.getString(mainMenu.getSelectedIndex());
                
                if(selectedString.equals(menuItems[0]))
                {
                    GameSettings.selectedLevel = 0;
                    
                    Display.getDisplay(midlet).setCurrent(this);
                    
                    state = 3;
                }
                else if(selectedString.equals(menuItems[1]))
                {
                    // The list has unlockedLevel + 1 rows, one per level from 0 up to the unlocked
                    // one; with unlockedLevel 2 it shows "1 - …" to "3 - …", and row i selects
                    // level i.
                    String[] levelOptions = new String[GameSettings.unlockedLevel + 1];
                    Image[] images = new Image[GameSettings.unlockedLevel + 1];
                    
                    for(int i = 0; i < GameSettings.unlockedLevel+1; i++)
                    {
                        images[i] = levelIcon;
                        levelOptions[i] = (i+1) + " - " + GameSettings.levelNames[i];
                    }
                    levelList = new List("选择关卡",
                                         List.IMPLICIT,
                                         levelOptions,
                                         images);
                    levelList.addCommand(backCommand);
                    levelList.setCommandListener(this);
                    
                    Display.getDisplay(midlet).setCurrent(levelList);
                }
                else if(selectedString.equals(menuItems[2]))
                {
                    // The high-score table returns to the main menu on any key.
                    midlet.highScores.showFrom(mainMenu);
                }
                else if(selectedString.equals(menuItems[3]))
                {
                    Display.getDisplay(midlet).setCurrent(settingsForm);
                }
                else if(selectedString.equals(menuItems[4]))
                {
                    Display.getDisplay(midlet).setCurrent(helpForm);
                }
                else if(selectedString.equals(menuItems[5]))
                {
                    Display.getDisplay(midlet).setCurrent(aboutForm);
                }
                else if(selectedString.equals(menuItems[6]))
                {
                    // The timer is cancelled before exiting so no more ticks reach this canvas.
                    timer.cancel();
                    GameMidlet.exitApp();
                }
            }
        }
    }
    
    /**
     * Rewrites the levels store with GameSettings.unlockedLevel as its single byte, deleting it
     * first so the record again has id 1.
     */
    public static void saveLevel()
    {
        try
        {
            RecordStore.deleteRecordStore("levels");
            RecordStore levelStore = RecordStore.openRecordStore("levels",true);
            
            byte[] status = new byte[1];
            status[0] = GameSettings.unlockedLevel;
            
            levelStore.addRecord(status,0,1);
            
            levelStore.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void onTimer()
    {
        elapsed += 50;
        
        // The brand logo and the publisher screen each stay for two seconds. Reaching the splash
        // does what the constructor does with the intro off.
        if(state < 2 && elapsed >= 2000)
        {
            state++;
            elapsed = 0;
            
            if(state == 2)
            {
                introDone = true;
                GameSettings.playTrack(6,0);
            }
        }
        // The insets grow by a fortieth of each dimension a tick, so the loading text shows after
        // about a second.
        else if(state == 3 && splashX < screenWidth / 2 && splashY < screenHeight / 2)
        {
            // For example, a 128-pixel width steps 3 pixels a tick and stops after 22 ticks, when
            // splashX reaches 66, past the half of 64.
            splashX += screenWidth / 40;
            splashY += screenHeight / 40;
        }
        
        repaint();
    }
    
    /**
     * Each state draws a full frame over a cleared background; state 3 narrows the clip to a
     * centred rectangle that shrinks as the insets grow.
     */
    public void paint(Graphics g)
    {
        switch(state)
        {
            case 0:
                g.setColor(0xFFFFFFFF);
                g.fillRect(0,0,screenWidth,screenHeight);
                g.drawImage(brandLogo,
                            screenWidth / 2,
                            screenHeight/2,
                            Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 1:
            {
                Font topFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE);
                Font bottomFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
                
                g.setFont(topFont);
                
                g.setColor(0xFFFFFFFF);
                g.fillRect(0,0,screenWidth,screenHeight);
                g.setColor(0xFF000000);
                
                // Centres the logo and two text lines as one block, e.g. height 208 with a
                // 40-pixel logo and fonts of 20 and 14 starts at 104 − 37 = 67.
                int top = screenHeight / 2 - (publisherLogo.getHeight() + topFont.getHeight() + bottomFont.getHeight()) / 2;
                
                g.drawImage(this.publisherLogo,
                            screenWidth / 2,
                            top,
                            Graphics.TOP | Graphics.HCENTER);
                
                top += publisherLogo.getHeight();
                
                g.drawString("brightfield",
                             screenWidth / 2,
                             top,
                             Graphics.TOP | Graphics.HCENTER);
                             
                top += topFont.getHeight();
                
                g.setFont(bottomFont);
                
                g.drawString("荣誉出品",
                             screenWidth / 2,
                             top,
                             Graphics.TOP | Graphics.HCENTER);
            }
            break;
            case 2:
                g.setColor(0x00000000);
                g.fillRect(0,0,screenWidth,screenHeight);
                g.drawImage(splashImage,
                            screenWidth / 2,
                            screenHeight / 2,
                            Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 3:
                g.setColor(0xFFFFFFFF);
                g.fillRect(0,0,screenWidth,screenHeight);
                
                if(splashX < screenWidth / 2 && splashY < screenHeight / 2)
                {
                    // The clip keeps splashX pixels off each side, e.g. width 128 with splashX 30
                    // leaves x 30 to 98, a width of 68.
                    g.setClip(splashX,splashY,screenWidth - splashX * 2,screenHeight - splashY * 2);
                    
                    g.drawImage(splashImage,0,0,Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
                    g.setClip(0,0,screenWidth,screenHeight);
                    
                    g.setColor(0x00000000);
                    
                    // The first line is bottom-anchored and the second top-anchored at the same y,
                    // so they sit just above and below the centre line.
                    g.drawString("正在读取",screenWidth/2,screenHeight/2,Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawString("请稍候...",screenWidth/2,screenHeight/2,Graphics.TOP | Graphics.HCENTER);
                }
                break;
        }
    }
    
    /**
     * Keys do nothing during the logo screens; once the splash is reached, any key opens the main
     * menu.
     */
    public void keyPressed(int keyCode)
    {
        if(introDone)
        {
            Display.getDisplay(midlet).setCurrent(mainMenu);
        }
    }
}
