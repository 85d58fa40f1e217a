package com.sunmi.externalprinterlibrary.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sunmi.externalprinterlibrary.a.BluetoothPort;
import com.sunmi.externalprinterlibrary.a.NetPort;
import com.sunmi.externalprinterlibrary.a.StreamPort;
import com.sunmi.externalprinterlibrary.a.TransBuffer;
import com.sunmi.externalprinterlibrary.b.TransExecutor;
import com.sunmi.externalprinterlibrary.b.Transaction;
import com.sunmi.externalprinterlibrary.c.BluetoothHelper;
import com.sunmi.externalprinterlibrary.c.ByteHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Sunmi printer interface
 */
public class SunmiPrinterApi {
    private SunmiPrinter printer;

    private SunmiPrinterApi() {
    }

    public static class SingletonContainer {

        private static final SunmiPrinterApi INSTANCE = new SunmiPrinterApi();

        private SingletonContainer() {
        }

        public static SunmiPrinterApi get() {
            return INSTANCE;
        }
    }

    public static SunmiPrinterApi getInstance() {
        return SingletonContainer.get();
    }

    /**
     * Specify the current printing method
     *
     * @param address optional printer address (Bluetooth or network printer)
     */
    public void setPrinter(SunmiPrinter sunmiPrinter, String... address) throws PrinterException {
        if (sunmiPrinter == null) {
            throw new PrinterException("passing param error!");
        }
        if(sunmiPrinter == SunmiPrinter.SunmiBlueToothPrinter){
            if (address == null || address.length == 0) {
                ((StreamPort) sunmiPrinter.getPort()).setAddress(null);
            } else if (address.length == 1 && BluetoothPort.isValidAddress(address[0])) {
                ((StreamPort) SunmiPrinter.SunmiBlueToothPrinter.getPort()).setAddress(address[0]);
            } else {
                throw new PrinterException("passing param error!");
            }
        }else if (sunmiPrinter == SunmiPrinter.SunmiNetPrinter) {
            if (address == null || address.length == 0) {
                ((StreamPort) sunmiPrinter.getPort()).setAddress(null);
            } else if (address.length == 1 && NetPort.isValidAddress(address[0])) {
                ((StreamPort) SunmiPrinter.SunmiNetPrinter.getPort()).setAddress(address[0]);
            } else {
                throw new PrinterException("passing param error!");
            }
        }
        printer = sunmiPrinter;
    }

    /**
     * Connect the printer specified by setPrinter
     *
     * @param context
     * @param callback
     */
    @SneakyThrows
    public void connectPrinter(Context context, ConnectCallback callback) {
        if (printer == null) {
            throw new PrinterException("printer not specified!");
        }
        if (context == null || callback == null) {
            throw new PrinterException("passing param error!");
        }
        printer.getPort().connect(context.getApplicationContext(), callback);
    }

    /**
     * Disconnect the printer specified by setPrinter
     *
     * @param context
     */
    @SneakyThrows
    public void disconnectPrinter(Context context) {
        if (printer == null) {
            throw new PrinterException("printer not specified!");
        }
        if (context == null) {
            throw new PrinterException("passing param error!");
        }
        printer.getPort().disconnect(context.getApplicationContext());
    }

    /**
     * Find Bluetooth devices
     *
     */
    public List<String> findBleDevice(Context context) {
        return BluetoothHelper.getBondedAddresses(context);
    }

    @SneakyThrows
    public boolean isConnected() {
        if (printer == null) {
            throw new PrinterException("printer not specified!");
        }
        return printer.getPort().isConnected();
    }

    /**
     * Enter transaction mode
     *
     * @param isStartPrinterBuffers When set to true, the port buffer is started as well
     * @throws PrinterException
     */
    public void startTransBuffer(boolean isStartPrinterBuffers) throws PrinterException {
        if (printer == null) {
            throw new PrinterException("printer not specified!");
        }
        if (printer != SunmiPrinter.SunmiNetPrinter) {
            throw new PrinterException("Printer no support!");
        }
        ((NetPort) printer.getPort()).setTransMode(true);
        if (isStartPrinterBuffers)
            ((NetPort) printer.getPort()).newBuffer();
    }

    /**
     * Commit transaction
     * <p>
     * The buffered commands are submitted as one transaction,
     * the result is reported through the callback.
     * The usage is as follows:
     * startTransBuffer();
     * Do a series of transactions
     * commitTransBuffer();
     * endTransBuffer();
     *
     * @throws PrinterException abnormal anomaly
     */
    public void commitTransBuffer(TransCallback cb) throws PrinterException {
        if (printer == null) {
            throw new PrinterException("printer not specified!");
        }
        if (printer != SunmiPrinter.SunmiNetPrinter) {
            throw new PrinterException("Printer no support!");
        }
        if (!((NetPort) printer.getPort()).isTransMode()) {
            throw new PrinterException("it's not transactional mode!");
        }

        TransBuffer linkBuffer = ((NetPort) printer.getPort()).getBuffer();
        Transaction trans = new Transaction(linkBuffer,linkBuffer.getCommands(), cb);
        TransExecutor.getInstance().submit(trans);
    }

    /**
     * End transaction
     * <p>After this call the command buffering mode is exited
     *
     * @throws PrinterException abnormal anomaly
     */
    public void endTransBuffer() throws PrinterException {
        if (printer == null || printer != SunmiPrinter.SunmiNetPrinter) {
            throw new PrinterException("Printer no support!");
        }
        ((NetPort) printer.getPort()).setTransMode(false);
        ((NetPort) printer.getPort()).newBuffer();
    }

    /**
     * Get printer running status
     */
    @SneakyThrows
    public synchronized int getPrinterStatus() {
        if (printer == null) {
            throw new PrinterException("printer not specified!");
        }
        return printer.getStatus();
    }

    /**
     * Send raw data
     *
     * @param data raw data
     */
    public void sendRawData(byte[] data) {
        send(data);
    }

    /**
     * Initialize printer
     */
    public void printerInit() {
        byte[] cmd = new byte[]{0x1B, 0x40};
        send(cmd);
    }

    /**
     * Set printer alignment mode
     *
     * @param mode 0 left aligned, 1 center aligned, 2 right aligned
     */
    public void setAlignMode(int mode) {
        byte[] cmd = new byte[]{0x1B, 0x61, (byte) mode};
        send(cmd);
    }

    /**
     * Set whether to print bold
     *
     * @param isBold Print bold
     */
    public void enableBold(boolean isBold) {
        byte[] cmd = new byte[]{0x1B, 0x45, (byte) (isBold ? 1 : 0)};
        send(cmd);
    }

    /**
     * Set whether to print double height text
     *
     * @param isDoubleHeight Print double height font
     */
    public void enableDouble(boolean isDoubleHeight) {
        byte[] cmd = new byte[]{0x1D, 0x21, (byte) (isDoubleHeight ? 0x01 : 0x00)};
        send(cmd);
    }

    /**
     * Set whether to print underline
     *
     * @param isUnderline is underline
     */
    public void enableUnderline(boolean isUnderline) {
        byte[] cmd = new byte[]{0x1B, 0x2D, (byte) (isUnderline ? 1 : 0)};
        send(cmd);
        cmd = new byte[]{0x1C, 0x2D, (byte) (isUnderline ? 1 : 0)};
        send(cmd);
    }

    /**
     * Print bitmap
     *
     * @param bitmap Bitmap
     * @param mode   raster bitmap mode
     */
    public void printBitmap(Bitmap bitmap, int mode) {
        byte[] cmd = new byte[]{0x1D, 0x76, 0x30, (byte) mode};
        byte[] pic = ByteHelper.rasterData(bitmap);
        byte[] combine = ByteHelper.join(cmd, pic);
        send(combine);
    }

    /**
     * Print bitmap
     *
     * @param bitmap    Bitmap
     * @param algorithm conversion algorithm
     */
    public void printBitmap2(Bitmap bitmap, int algorithm) {
        byte[] data = ByteHelper.bitmapCommand(bitmap, algorithm);
        send(data);
    }

    /**
     * Horizontal tab
     */
    public void tab() {
        byte[] cmd = new byte[]{0x09};
        send(cmd);
    }

    /**
     * Set the printing position of a single Chinese character
     *
     * @param left  left-side distance
     * @param right word spacing
     */
    public void setHanziSpace(int left, int right) {
        byte[] cmd = new byte[]{0x1C, 0x53, (byte) left, (byte) right};
        send(cmd);
    }

    /**
     * Set left spacing
     *
     * @param space spacing
     */
    public void setLeftSpace(int space) {
        byte[] cmd = new byte[]{0x1D, 0x4C, (byte) (space % 256), (byte) (space / 256)};
        send(cmd);
    }

    /**
     * Set right-side character spacing
     *
     * @param space right-side distance
     */
    public void setCharRightSpace(int space) {
        byte[] cmd = new byte[]{0x1B, 0x20, (byte) space};
        send(cmd);
    }

    /**
     * Set print width, use in conjunction with setLeftSpace
     *
     * @param width number of dots
     */
    public void setPrintWidth(int width) {
        byte[] cmd = new byte[]{0x1D, 0x57, (byte) (width % 256), (byte) (width / 256)};
        send(cmd);
    }

    /**
     * Set character code page
     *
     * @param code code page
     */
    public void setPageTable(int code) {
        byte[] cmd = new byte[]{0x1B, 0x74, (byte) code};
        send(cmd);
    }

    /**
     * Set international character set
     *
     * @param charSet character set
     */
    public void setInterCharSet(int charSet) {
        byte[] cmd = new byte[]{0x1B, 0x52, (byte) charSet};
        send(cmd);
    }

    /**
     * Set font magnification
     *
     * @param width  width magnification
     * @param height height magnification
     */
    public void setFontZoom(int width, int height) {
        byte[] cmd = new byte[]{0x1D, 0x21, (byte) ((width - 1) * 16 + (height - 1))};
        send(cmd);
    }

    /**
     * Switch to gb18030 character set
     *
     * @param isOpen Open the GB18030 character set
     */
    public void setGb18030CharSet(boolean isOpen) {
        byte[] cmd;
        if (isOpen) {
            cmd = new byte[]{0x1C, 0x26};
        } else {
            cmd = new byte[]{0x1C, 0x2E};
        }
        send(cmd);
    }

    /**
     * Locate the print head to an absolute position
     *
     * @param location Position parameter
     */
    public void moveAbsolutePos(int location) {
        byte[] cmd = new byte[]{0x1B, 0x24, (byte) (location % 256), (byte) (location / 256)};
        send(cmd);
    }

    /**
     * Locate the position relative to the print head
     *
     * @param location Position parameter
     */
    public void moveRelativePos(int location) {
        byte[] cmd = new byte[]{0x1B, 0x5C, (byte) (location % 256), (byte) (location >> 8)};
        send(cmd);
    }

    /**
     * Set line spacing
     *
     * @param space Dot line spacing
     */
    public void setLineSpace(int space) {
        byte[] cmd;
        if (space < 0) {
            cmd = new byte[]{0x1B, 0x32};
        } else {
            cmd = new byte[]{0x1B, 0x33, (byte) space};
        }
        send(cmd);
    }

    /**
     * Text printing
     *
     * @param content Text content, line break\n
     */
    @SneakyThrows
    public void printText(String content) {
        try {
            byte[] bytes = content.getBytes("GB18030");
            send(bytes);
        } catch (UnsupportedEncodingException e) {
            throw new PrinterException(e.getMessage());
        }
    }

    public void flush() {
        send(new byte[]{0x1B, 0x4A, 0x00});
    }

    /**
     * Multi-column text printing
     *
     * @param textArray  Parameter array
     * @param widthArray Width array
     * @param alignArray 0 left aligned, 1 center aligned, 2 right aligned
     */
    @SneakyThrows
    public void printColumnsText(String[] textArray, int[] widthArray, int[] alignArray) {
        if (textArray == null || widthArray == null || alignArray == null) {
            throw new PrinterException("passing param error!");
        }
        if (textArray.length != widthArray.length || textArray.length != alignArray.length) {
            throw new PrinterException("passing param error!");
        }
        byte[] arrayCmd = new byte[]{0x1B, 0x61, 0x00};
        try {
            byte[] arrayContent = buildColumns(textArray, widthArray, alignArray);
            byte[] cmd = ByteHelper.join(arrayCmd, arrayContent);
            send(cmd);
        } catch (Exception e) {
            throw new PrinterException(e.getMessage());
        }
    }

    private byte[] buildColumns(String[] textArray, int[] widthArray, int[] alignArray) throws PrinterException, IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        boolean hasNext;
        int arrLen = textArray.length;
        int offset;
        byte[] line;
        int totalWidth = 0;
        for (int width : widthArray) {
            totalWidth += width;
        }
        int[] index = new int[arrLen];

        do {
            line = new byte[totalWidth + 1];
            Arrays.fill(line, (byte) ' ');
            line[line.length - 1] = '\n';
            offset = 0;
            hasNext = false;
            for (int i = 0; i < arrLen; i++) {
                int colWidth = widthArray[i];
                byte[] needAdd = textArray[i].getBytes("GB18030");
                int stringLen = needAdd.length - index[i];

                if (stringLen <= colWidth) {//remain text length not more than column width
                    switch (alignArray[i]) {
                        case 0: //left
                            System.arraycopy(needAdd, index[i], line, offset, stringLen);
                            break;
                        case 1://middle
                            System.arraycopy(needAdd, index[i], line, (offset + (colWidth - stringLen) / 2), stringLen);
                            break;
                        case 2://right
                            System.arraycopy(needAdd, index[i], line, (offset + (colWidth - stringLen)), stringLen);
                            break;
                        default:
                            throw new PrinterException("passing param error!");
                    }
                    offset += colWidth;
                    index[i] += stringLen;
                    continue;
                }

                //copy one line, remaining text next line
                if (colWidth > 1) {
                    int j;
                    for (j = 0; j < colWidth; j++) {
                        if ((needAdd[index[i] + j] & 0xFF) < 128) {
                            line[offset + j] = needAdd[index[i] + j];
                            continue;
                        }

                        int next = j + 1;
                        if (next == colWidth) {
                            break;
                        }

                        if ((needAdd[index[i] + j + 1] & 0xFF) > 57) {//two-byte character
                            System.arraycopy(needAdd, index[i] + j, line, offset + j, 2);
                        } else {//four-byte character
                            next = j + 2 + 1;
                            if (next >= colWidth) {
                                break;
                            }
                            System.arraycopy(needAdd, index[i] + j, line, offset + j, 4);
                        }
                        j = next;
                    }
                    if (j == 0) {//four-byte character wider than the column
                        throw new PrinterException("passing param error!");
                    }
                    index[i] += j;
                    offset += colWidth;
                    hasNext = true;
                } else if (colWidth == 1) {
                    if (needAdd[index[i]] < 127) {
                        System.arraycopy(needAdd, index[i], line, offset, 1);
                        index[i] += colWidth;
                        hasNext = true;
                    }
                    offset += colWidth;
                }
            }

            bos.write(line);
        } while (hasNext);

        return bos.toByteArray();
    }

    /**
     * Feed paper by n lines
     *
     * @param n Number of lines to feed paper
     */
    public void lineWrap(int n) {
        byte[] cmd = new byte[]{0x1B, 0x64, (byte) n};
        send(cmd);
    }

    /**
     * Feed paper by n points
     *
     * @param n Number of dots to feed paper
     */
    public void pixelWrap(int n) {
        byte[] cmd = new byte[]{0x1B, 0x4A, (byte) n};
        send(cmd);
    }

    /**
     * Cut paper
     *
     * @param mode 0 or 1 cut directly, 2 feed paper and cut
     * @param n    feed distance, used with mode 2
     */
    public void cutPaper(int mode, int n) {
        byte[] cmd;
        if (mode == 0 || mode == 1) {
            cmd = new byte[]{0x1D, 0x56, (byte) mode};
        } else if (mode == 2) {
            cmd = new byte[]{0x1D, 0x56, 0x42, (byte) n};
        } else {
            return;
        }
        send(cmd);
    }

    /**
     * Print QR code graphics
     *
     * @param data    Text content
     * @param typeNum QR code type number
     * @param errCode Error correction level 0-3 (L, M, Q, H)
     * @throws PrinterException
     */
    public void printQrBitmap(String data, int typeNum, int errCode) throws PrinterException {
        ErrorCorrectionLevel errorCorrectionLevel;
        switch (errCode) {
            case 0:
                errorCorrectionLevel = ErrorCorrectionLevel.L;
                break;
            case 1:
                errorCorrectionLevel = ErrorCorrectionLevel.M;
                break;
            case 2:
                errorCorrectionLevel = ErrorCorrectionLevel.Q;
                break;
            case 3:
                errorCorrectionLevel = ErrorCorrectionLevel.H;
                break;
            default:
                throw new PrinterException("passing param error!");
        }
        try {
            byte[] bitmapData = ByteHelper.qrBitmapCommand(data, typeNum, errorCorrectionLevel);
            send(bitmapData);
        } catch (WriterException e) {
            throw new PrinterException(e.getMessage());
        }
    }

    /**
     * Use the printer's built-in QR code to print QR codes of appropriate size
     *
     * @param data            QR code content
     * @param cell_size       Size settings range 1-16.
     * @param error_level_par The error correction level is set to 0-3.
     *                        0: Level L
     *                        1: Level M
     *                        2: Level Q
     *                        3: Level H
     */
    @SneakyThrows
    public void printQrCode(String data, int cell_size, int error_level_par) {
        if (cell_size < 1 || cell_size > 16 || error_level_par < 0 || error_level_par > 3) {
            throw new PrinterException("passing param error!");
        }

        byte[] dataByte = data.getBytes(StandardCharsets.UTF_8);
        int dataLen = dataByte.length;
        if (dataLen == 0) {//data is empty
            throw new PrinterException("passing param error!");
        }
        int len = dataLen + 3;
        int pL = len % 256;
        int pH = len / 256;
        byte[] commandStore = new byte[]{0x1D, 0x28, 0x6B, (byte) pL, (byte) pH, 0x31, 0x50, 0x30};

        byte[] qrCode = ByteHelper.join(commandStore, dataByte,
                new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) cell_size},
                new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) (48 + error_level_par)},
                new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30});
        send(qrCode);
    }

    /**
     * Print barcode
     *
     * @param data             Barcode data, length according to the length limit of each barcode
     * @param symbology        Barcode type(0-8)
     * @param barcodeWidth     Barcode width(2-6)
     * @param barcodeHeight    Barcode height(1--255)
     * @param barcodeTextPosit Barcode text printing position(0-3)
     * @throws PrinterException
     */
    @SneakyThrows
    public void printBarCode(String data, int symbology, int barcodeWidth, int barcodeHeight, int barcodeTextPosit) {
        if (symbology < 0 || symbology > 8 || barcodeWidth < 2 || barcodeWidth > 6 || barcodeHeight < 1 || barcodeHeight > 255 || barcodeTextPosit < 0 || barcodeTextPosit > 3) {
            throw new PrinterException("passing param error!");
        }

        byte[] dataBytes = data.getBytes(StandardCharsets.US_ASCII);
        int dataLen = dataBytes.length;
        byte[] selector = new byte[dataLen + 4];
        selector[0] = 0x1D;
        selector[1] = 0x6B;
        selector[2] = (byte) (symbology + 0x41);
        selector[3] = (byte) dataLen;


        switch (symbology) {
            case 0:
                //UPCA
                if (dataLen < 11 || dataLen > 12) {
                    throw new PrinterException("passing param error!");
                }
                for (int i = 0; i < dataLen; i++) {
                    if (dataBytes[i] < '0' || dataBytes[i] > '9') {
                        throw new PrinterException("passing param error!");
                    }
                    selector[4 + i] = dataBytes[i];
                }
                break;
            case 1:
                //UPCE
                if (dataLen < 11 || dataLen > 12) {
                    throw new PrinterException("passing param error!");
                }
                for (int i = 0; i < dataLen; i++) {
                    if (dataBytes[i] < '0' || dataBytes[i] > '9') {
                        throw new PrinterException("passing param error!");
                    }
                    selector[4 + i] = dataBytes[i];
                }
                break;
            case 2:
                //JAN13(EAN)
                if (dataLen < 12 || dataLen > 13) {
                    throw new PrinterException("passing param error!");
                }
                for (int i = 0; i < dataLen; i++) {
                    if (dataBytes[i] < '0' || dataBytes[i] > '9') {
                        throw new PrinterException("passing param error!");
                    }
                    selector[4 + i] = dataBytes[i];
                }
                break;
            case 3:
                //JAN8(EAN)
                if (dataLen < 7 || dataLen > 8) {
                    throw new PrinterException("passing param error!");
                }
                for (int i = 0; i < dataLen; i++) {
                    if (dataBytes[i] < '0' || dataBytes[i] > '9') {
                        throw new PrinterException("passing param error!");
                    }
                    selector[4 + i] = dataBytes[i];
                }
                break;
            case 4:
                //CODE39
                if (dataLen < 1 || dataLen > 255) {
                    throw new PrinterException("passing param error!");
                }
                for (int i = 0; i < dataLen; i++) {
                    if (dataBytes[i] != ' ' && dataBytes[i] != '$' && dataBytes[i] != '%' && dataBytes[i] != '+'
                            && !(dataBytes[i] >= '-' && dataBytes[i] <= '9') && !(dataBytes[i] >= 'A' && dataBytes[i] <= 'Z')) {
                        throw new PrinterException("passing param error!");
                    }
                    selector[4 + i] = dataBytes[i];
                }
                break;
            case 5:
                //ITF
                if (dataLen < 1 || dataLen > 255 || dataLen % 2 != 0) {
                    throw new PrinterException("passing param error!");
                }
                for (int i = 0; i < dataLen; i++) {
                    if (dataBytes[i] < '0' || dataBytes[i] > '9') {
                        throw new PrinterException("passing param error!");
                    }
                    selector[4 + i] = dataBytes[i];
                }
                break;
            case 6:
                //CODABAR
                if (dataLen < 1 || dataLen > 255) {
                    throw new PrinterException("passing param error!");
                }
                for (int i = 0; i < dataLen; i++) {
                    if (dataBytes[i] != '$' && dataBytes[i] != '+' && !(dataBytes[i] >= '-' && dataBytes[i] <= ':')
                            && !(dataBytes[i] >= 'A' && dataBytes[i] <= 'D')) {
                        throw new PrinterException("passing param error!");
                    }
                    selector[4 + i] = dataBytes[i];
                }
                break;
            case 7:
                //CODE93
                if (dataLen < 1 || dataLen > 255) {
                    throw new PrinterException("passing param error!");
                }
                for (int i = 0; i < dataLen; i++) {
                    if (dataBytes[i] < 0) {
                        throw new PrinterException("passing param error!");
                    }
                    if ((dataBytes[i] & 0xFF) > 127) {
                        throw new PrinterException("passing param error!");
                    }
                    selector[4 + i] = dataBytes[i];
                }
                break;
            case 8:
                //CODE128
                if (dataLen < 1 || dataLen > 255) {
                    throw new PrinterException("passing param error!");
                }
                byte[] temp = ByteHelper.code128Data(dataBytes);
                if (temp == null) {
                    throw new PrinterException("passing param error!");
                }

                dataLen = temp.length;
                selector = new byte[dataLen + 4];
                selector[0] = 0x1D;
                selector[1] = 0x6B;
                selector[2] = (byte) (symbology + 0x41);
                selector[3] = (byte) dataLen;
                System.arraycopy(temp, 0, selector, 4, dataLen);
                break;
            default:
                throw new PrinterException("passing param error!");
        }

        // width, height and text position commands
        byte[] cmd = new byte[]{0x1D, 0x77, (byte) barcodeWidth,
                0x1D, 0x68, (byte) barcodeHeight,
                0x1D, 0x48, (byte) barcodeTextPosit};

        byte[] combind = ByteHelper.join(cmd, selector);
        send(combind);
    }

    /**
     * Set horizontal tab
     *
     * @param horizontalStops 1-32 bytes, need to be monotonically increasing
     * @throws PrinterException parameter has format error
     */
    @SneakyThrows
    public void setHorizontalTab(int[] horizontalStops) {
        byte[] cmd;
        int len;
        if (horizontalStops == null) {
            cmd = new byte[]{0x1B, 0x44, 0x00};
        } else if (horizontalStops.length > 0 && horizontalStops.length <= 32) {
            len = horizontalStops.length;
            cmd = new byte[len + 3];
            cmd[0] = 0x1B;
            cmd[1] = 0x44;
            cmd[2] = (byte) horizontalStops[0];
            if (horizontalStops[0] <= 0 || horizontalStops[0] >= 256) {
                throw new PrinterException("passing param error!");
            }
            for (int i = 1; i < len; i++) {
                if (horizontalStops[i] <= horizontalStops[i - 1] || horizontalStops[i] >= 256) {
                    throw new PrinterException("passing param error!");
                }
                cmd[i + 2] = (byte) horizontalStops[i];
            }
        } else {
            throw new PrinterException("passing param error!");
        }
        send(cmd);
    }

    @SneakyThrows
    private synchronized void send(byte[] data) {
        if (printer == null) {
            throw new PrinterException("printer not specified!");
        }
        if (printer == SunmiPrinter.SunmiNetPrinter) {
            try {
                if (((NetPort) printer.getPort()).isTransMode()) {
                    ((NetPort) printer.getPort()).appendToBuffer(data);
                    return;
                }
            } catch (PrinterException e) {
                // fall back to writing directly to the port
            }
        }
        byte[] buffer = new byte[1024];
        int size = data.length / 1024;
        int left = data.length % 1024;
        for (int i = 0; i < size; i++) {
            System.arraycopy(data, i * 1024, buffer, 0, 1024);
            printer.getPort().write(buffer);
        }
        if (left > 0) {
            byte[] temp = new byte[left];
            System.arraycopy(data, size * 1024, temp, 0, left);
            printer.getPort().write(temp);
        }
    }
}
