package unnamed;

import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

import main.GreetingCards;

/**
 * Writes an Image as an uncompressed 24-bit BMP: 14-byte file header, 40-byte info header, then
 * bottom-up BGR rows padded to 4 bytes.
 */
public final class BmpEncoder {
    private byte bmpSignature[]={0x42,0x4D};
    private int fileSize=0;
    private int reserved1=0;
    private int reserved2=0;
    /**
     * 14 + 40 = 54, so the pixels follow both headers directly.
     */
    private int pixelDataOffset=54;
    private int headerSize=40;
    private int width=0;
    private int height=0;
    private int colorPlanes=1;
    private int bitsPerPixel=24;
    private int compression=0;
    /**
     * Placeholder for a 256x256 image; preparePixels overwrites it before it is used.
     */
    private int imageDataSize=256*256*24/8;
    private int xPixelsPerMeter=0;
    private int yPixelsPerMeter=0;
    private int colorsUsed=0;
    private int importantColors=0;
    private DataOutputStream output;
    private int[] pixels;

    public byte []pixelBuffer=new byte[3];


    // constructor
    public BmpEncoder() {
    }


    /**
     * Errors are reported in an alert over the current screen and are not rethrown, so the
     * caller cannot tell a partial stream from a complete one.
     */
    public final void encode(Image image,
            int imageSizeX,
            int imageSizeY,
            OutputStream outStream){
        try{
            output = new DataOutputStream(outStream);
            writeBitmap(image,
                    imageSizeX,
                    imageSizeY);
        }catch(Exception ex){
            showEncodeError(ex.getMessage());
            ex.printStackTrace();

        }
    }
    private static void showEncodeError(String text){
        if (GreetingCards.display.getCurrent() instanceof Alert) {//don't show error again
            return;
        }
        Alert ErrorAlert;
            ErrorAlert = new Alert(GreetingCards.language.getString(15), text, null, AlertType.ERROR);
            ErrorAlert.setTimeout(Alert.FOREVER);
            GreetingCards.display.setCurrent(ErrorAlert,
                                            GreetingCards.display.getCurrent());
    }

    private void writeBitmap(Image image,
            int imageX,
            int imageY){
        try {
            //write file header
            if (preparePixels(image, imageX, imageY)) {
                writeFileHeader();
                writeInfoHeader();
                writePixelRows();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private boolean preparePixels(Image image,
            int imageX,
            int imageY) {
        //Set canvas dimensions
        this.pixels = new int[imageX * imageY];

        //- fill with the image pixels

        //store pixels in memory 
        image.getRGB(pixels,
                0,
                imageX,
                0,
                0,
                imageX,
                imageY);
        //calculate padding
        int padding = 4-(imageX*3%4);//in case it is padding stay the same no need padding 4-4=0
        // Each row is padded to a multiple of 4 bytes; e.g. width 5 gives 15 bytes, 4 - 3 = 1 byte
        // of padding; width 4 gives 12, 4 - 0 = 4, reset to 0.
        if(padding ==4){padding = 0;}
        // create contents of bitmap file
        // Windows BMP file is upside down, so setup variables for this

        //update image data size
        this.imageDataSize = imageX * imageY * 3 + padding * imageY;
        // 14 is the file header size. For example 5x2: 30 + 2 = 32 data bytes, 32 + 54 = 86 total.
        this.fileSize = this.imageDataSize + 14 + this.headerSize;
        this.width = imageX;
        this.height = imageY;
        return true;
    }
    /**
     * BMP stores the bottom row first, so rowStart begins at the last row's first pixel and moves
     * up one row after each completed row.
     */
    private void writePixelRows() {
        int rowEnd = width * height;
        int padding = 4-(width*3%4);
        if(padding ==4){padding = 0;}

        int totalPadding = 0;
        int pixelsOfRowWritten = 1;// pixels written so far in the current row
        int rowPixelsCounter = rowEnd - width;
        int rowStart= rowEnd-width;

        try {
            for (int ii = 0; ii < rowEnd; ii++) {
                //split int into bytes(opposite to merge process)
                int blue = pixels[rowStart] & 0x000000FF;
                int green = pixels[rowStart] & 0x0000FF00;
                // ARGB ints; alpha is dropped. Writing blue, green, red in that order gives BMP's
                // byte order.
                int red = pixels[rowStart] & 0x00FF0000;

                //arrange them as BGR as in BMP
                red = red >> 16; //convert to 0x000000FF

                green = green >> 8; //convert from 0x0000FF00 to 0x000000FF

                this.pixelBuffer[0] = (byte) blue;
                this.pixelBuffer[1] = (byte) green;
                this.pixelBuffer[2] = (byte) red;
                output.write(this.pixelBuffer);
                if (pixelsOfRowWritten == width) {
                    totalPadding = totalPadding + padding;
                    //add padding if needed 
                    //and continue to the next row
                    //writePadding
                    for (int jj = 1; jj <= padding; jj++) {
                        output.write(0);
                    }
                    //write the padding then start a new line               
                    pixelsOfRowWritten = 1;
                    // After the last pixel of the top row this becomes negative, but the loop ends
                    // before it is read.
                    rowStart = rowPixelsCounter - width;
                    rowPixelsCounter = rowStart;
                } else { //go to next pixel that will be on the same row
                    pixelsOfRowWritten++;
                    rowStart++;
                }
            }

            // These are changed after the headers are already written, so the new values never
            // reach the output.
            this.fileSize=this.fileSize+(totalPadding-padding);
            this.imageDataSize=this.imageDataSize+(totalPadding-padding); //remove padding
            }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void writeFileHeader(){
        try
        {
            //write out BMP signature
            output.write(this.bmpSignature);
            //write out the file size;
            output.write(intToBytes(this.fileSize));
            //write out reserved1
            output.write(shortToBytes(this.reserved1));
            //write out reserved2
            output.write(shortToBytes(this.reserved2));
            //write out file data offset
            output.write(intToBytes(this.pixelDataOffset));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeInfoHeader(){
        try
        {
            //write out info header size
            output.write(intToBytes(this.headerSize));
            //write out width
            output.write(intToBytes(this.width));
            //write out height
            output.write(intToBytes(this.height));
            //write out color planes
            output.write(shortToBytes(this.colorPlanes));
            //write out bits per pixel
            output.write(shortToBytes(this.bitsPerPixel));
            //write out compression type
            output.write(intToBytes(this.compression));
            //write out total bitmap data
            output.write(intToBytes(0));
            //write out x pixels per meter
            output.write(intToBytes(this.xPixelsPerMeter));
            //write out y pixels per meter
            output.write(intToBytes(this.yPixelsPerMeter));
            //write out colors used
            output.write(intToBytes(this.colorsUsed));
            //write out important colors
            output.write(intToBytes(this.importantColors));
    } catch (Exception e) {
            e.printStackTrace();
    }
    }
    //takes a short and returns array of 2 bytes
    private static byte []shortToBytes(int s){
        byte []buf=new byte[2];
        buf[0]=(byte)(s&0xff);
        buf[1]=(byte)((s>>8)&0xff);
        return buf;
    }
    //takes a int and returns array of 4 bytes
    private static byte []intToBytes(int i){
        byte []buf=new byte[4];
        buf[0]=(byte)(i&0xff);
        buf[1]=(byte)((i>>8)&0xff);
        buf[2]=(byte)((i>>16)&0xff);
        buf[3]=(byte)((i>>24)&0xff);
        return buf;
    }

}
