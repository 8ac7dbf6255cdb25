/*
 * Wraps a POI workbook used to build reports and turns it into bytes in one of three output
 * formats. save serializes the workbook: it returns the bytes unchanged for xlsx/xlsm, passes them
 * to an office process started over a UNO socket for PDF, or walks every sheet into
 * semicolon-separated text. The no-argument constructor leaves workbook null, so it must be
 * assigned before save or the helpers that use it. The other helpers work on sheets the caller
 * passes in. They copy template rows with their styles and merged regions, copy cell values, turn
 * column numbers into letters, sum column widths, set region borders and format dates. language
 * selects the text of the error messages.
 */
package sytetec.applications.teddy.reports;

import sytetec.applications.teddy.Shared;

import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XDesktop;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.lib.uno.adapter.ByteArrayToXInputStreamAdapter;
import com.sun.star.lib.uno.adapter.OutputStreamToXOutputStreamAdapter;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ooo.connector.BootstrapSocketConnector;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XLSX
{
	/**
	 * Held until close; every save path writes from this workbook, not from a separate copy.
	 */
	protected XSSFWorkbook	workbook;
	/**
	 * Passed to Shared.getMessage for error texts; stays null unless something assigns it.
	 */
	protected String		language=null;

    public XLSX()
    {
    }

    public XLSX(File source) throws Exception
    {
    	workbook=new XSSFWorkbook(new FileInputStream(source));
    }

    public byte[] save(String format, String binaryPath)throws Exception
    {
   		// Matching is case-insensitive, and xlsx and xlsm both return the workbook's own
   		// serialization. Any other text, such as "xls", reaches the final throw.
   		if (format.equalsIgnoreCase("xlsx") || format.equalsIgnoreCase("xlsm"))
   		{
   		    ByteArrayOutputStream  bos=new ByteArrayOutputStream();

   			workbook.write(bos);

   			byte []xlsx=bos.toByteArray();

   			bos.close();

   			return xlsx;
   		}
    	else if (format.equalsIgnoreCase("pdf"))
    	{
    	    ByteArrayOutputStream bos=new ByteArrayOutputStream();

   			workbook.write(bos);

   			byte []xlsx=bos.toByteArray();

   			bos.close();

    		return toPDF(xlsx,binaryPath);
    	}
    	else if (format.equalsIgnoreCase("csv"))
    	{
    	    ByteArrayOutputStream bos=new ByteArrayOutputStream();

   			workbook.write(bos);

   			byte []xlsx=bos.toByteArray();

   			bos.close();

    		return toSCV(xlsx);
    	}
    	else
    		throw new Exception("Unknow format");
    }

    /**
     * close runs only if save succeeds; when save throws, the exception propagates and the
     * workbook stays open.
     */
    public byte[] saveAndClose(String format, String binaryPath)throws Exception
    {
    	byte []result=save(format,binaryPath);

    	close();

    	return result;
    }

    /**
     * Any exception from closing is swallowed, so callers cannot tell whether the close succeeded.
     */
    public void close()
    {
    	try
    	{
    		workbook.close();
    	}
    	catch (Exception pException)
		{

		}
    }

    /**
     * Starts or connects to an office installation at binaryPath, loads the xlsx bytes from memory
     * with no visible frame, exports them with the Calc PDF filter into a byte buffer, then
     * terminates the desktop. Any failure is replaced by a localized "Error generating pdf"
     * exception.
     */
    public byte[] toPDF(byte[] xlsx,String binaryPath)throws Exception
    {
    	XDesktop xDesktop=null;
    	try
    	{
		    XComponentContext 	  xContext=BootstrapSocketConnector.bootstrap(binaryPath);
			XMultiComponentFactory	xMCF=xContext.getServiceManager();
			Object					oDesktop=xMCF.createInstanceWithContext("com.sun.star.frame.Desktop", xContext);
			xDesktop=UnoRuntime.queryInterface(XDesktop.class, oDesktop);
			XComponentLoader      	xCompLoader=UnoRuntime.queryInterface(XComponentLoader.class,xDesktop);
			PropertyValue 			propertyValues[] = new PropertyValue[2];

			propertyValues[0] = new PropertyValue();
			propertyValues[0].Name="Hidden";
			propertyValues[0].Value=new Boolean(true);

			propertyValues[1] = new PropertyValue();
			propertyValues[1].Name="InputStream";
			// The document is read straight from the byte array, so no temporary file is written.
			propertyValues[1].Value = new ByteArrayToXInputStreamAdapter(xlsx);

			// The "private:stream" URL tells the loader to take the document from the InputStream
			// property instead of a file location.
			XComponent		xComp=xCompLoader.loadComponentFromURL("private:stream","_blank",0, propertyValues);

			ByteArrayOutputStream bos=new ByteArrayOutputStream();

			XStorable storable=UnoRuntime.queryInterface(XStorable.class, xComp);

			propertyValues=new PropertyValue[3];

			propertyValues[0]=new PropertyValue();
			propertyValues[0].Name="Overwrite";
			propertyValues[0].Value=new Boolean(true);

			propertyValues[1]=new PropertyValue();
			propertyValues[1].Name="FilterName";
			propertyValues[1].Value="calc_pdf_Export";

			propertyValues[2] = new PropertyValue();
			propertyValues[2].Name = "OutputStream";
			propertyValues[2].Value = new OutputStreamToXOutputStreamAdapter(bos);

			// The export goes to the OutputStream property, which feeds bos; Overwrite has no file
			// to act on here.
			storable.storeToURL("private:stream",propertyValues);

			// Terminates the whole office desktop, not just this document.
			xDesktop.terminate();

			byte []pdf=bos.toByteArray();

			bos.close();

			return pdf;
    	}
    	catch (Exception pException)
    	{
    		// A failed conversion ends the office instance too, so no process is left running.
    		try { xDesktop.terminate(); } catch (Exception e) { }
    		throw new Exception(Shared.getMessage(language,"Error generating pdf"));
    	}
    }

    /**
     * Builds the text from the live workbook, sheet after sheet with no separator line between
     * them, separating cells with ';' and ending each row with a line break. Output is UTF-8, and
     * any failure becomes a localized "Error generating csv" exception.
     */
    public byte[] toSCV(byte []xlsx) throws Exception
    {
    	try
    	{
    		XSSFFormulaEvaluator	fe=workbook.getCreationHelper().createFormulaEvaluator();
    		DataFormatter 			formatter=new DataFormatter();
    		ByteArrayOutputStream 	bos=new ByteArrayOutputStream();
    		PrintStream            	out=new PrintStream(bos,true,"UTF-8");
    		byte					bom[]={(byte)0xef, (byte)0xbb, (byte)0xbf};

    		for (int i=0; i<workbook.getNumberOfSheets(); i++)
    		{
    			XSSFSheet   sheet=workbook.getSheetAt(i);

    			int rn=sheet.getLastRowNum();

    			for (int r = 0; r <= rn; r++)
    			{
    				XSSFRow      row = sheet.getRow(r);

    				// A missing row is still emitted, as a line holding a single ';', so the row
    				// count stays the same.
    				if (row == null)
    				{
    					out.println(';');

    					continue;
    				}

    				boolean	firstCell=true;
    				// getLastCellNum is one past the last cell index, so c < cn covers every cell.
    				// It is -1 for a row with no cells, which then prints an empty line.
    				int 	cn=row.getLastCellNum();

    				for (int c = 0; c < cn; c++)
    				{
			    		// Blank cells come back as null, so they produce only their separator. For
			    		// example, cells A, blank, C give "A;;C".
			    		XSSFCell cell = row.getCell(c,Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);

			    		if (!firstCell)
			    			out.print(';');

			    		try
			    		{
			    			if (cell != null)
			    			{
							 // Formulas are evaluated with evaluateInCell, which writes the result
							 // back into the workbook in place of the formula. Numbers print as
							 // Java doubles, so 3 becomes "3.0". An exception from one cell leaves
							 // that field empty and the loop carries on.
							 if (cell.getCellTypeEnum() == CellType.BLANK)
							 	out.print("");
							 else if (cell.getCellTypeEnum() == CellType.BOOLEAN)
			    			 	out.print(cell.getBooleanCellValue());
							 else if (cell.getCellTypeEnum() == CellType.ERROR)
			    			 	out.print("");
			    			 else if (cell.getCellTypeEnum() == CellType.FORMULA)
			    			 	out.print(formatter.formatCellValue(fe.evaluateInCell(cell)));
			    			 else if (cell.getCellTypeEnum() == CellType.NUMERIC)
			    			 	out.print(cell.getNumericCellValue());
			    			 else if (cell.getCellTypeEnum() == CellType.STRING)
			    			 	out.print(cell.getStringCellValue());
			    			 else if (cell.getCellTypeEnum() == CellType._NONE)
			    			 	out.print("");
			    			 else
			    			 	out.print("");
			    			}
			    		}
			    		catch (Exception pException)
			    		{ }

			    		firstCell=false;
    				}

    				out.println();
    			}
   			}

    		out.close();

    		bos.close();

    		return bos.toByteArray();
    	}
    	catch (Exception pException)
    	{
    		throw new Exception(Shared.getMessage(language,"Error generating csv"));
    	}
    }

    /**
     * Letter table indexed 0 to 25 by columnName.
     */
    private char[]		chars={'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};

    /**
     * Converts a 1-based column number to its spreadsheet letters by recursing on the quotient.
     * For 28, index becomes 27 and the quotient is 1, giving "A" plus chars[1], which is "AB". For
     * 26 the quotient is 0, giving "Z". An index below 1 makes index % 26 negative, so the array
     * access throws.
     */
    protected String columnName(int index)
    {
        index--;

        int quotient=index/26;

        if (quotient>0)
            return columnName(quotient)+chars[index % 26];
        else
            return ""+chars[index % 26];
    }

    /**
     * Creates an empty row at numeroFila with the reference row's height only; the reference row
     * must exist or getHeight fails.
     */
    public void createRow (XSSFSheet hoja, int numeroFilaReferencia, int numeroFila) throws Exception
    {
		// si son iguales -> ERROR!
		if (numeroFilaReferencia == numeroFila)
		return;

		// obtener la fila
		XSSFRow xssfrowReferencia = hoja.getRow(numeroFilaReferencia);

		XSSFRow xssfrow = hoja.createRow(numeroFila);
		// cambiar la altura
		xssfrow.setHeight(xssfrowReferencia.getHeight());
	}

    /**
     * Same as the five-argument form with copycontent false, so only heights, styles and merged
     * regions are copied.
     */
    public void createRow (XSSFSheet sheet, int numeroFilaReferencia, int numeroFila, int numeroColumnas) throws Exception
    {
    	createRow(sheet, numeroFilaReferencia, numeroFila, numeroColumnas, false);
    }

    public void createRow (XSSFSheet sheet, int numeroFilaReferencia, int numeroFila, int numeroColumnas, boolean copycontent) throws Exception
	{
		if (numeroFilaReferencia == numeroFila)
			return;

		// obtener las filas
		XSSFRow sourceRow = sheet.getRow(numeroFilaReferencia);
		// Creating a row at an index that already holds one replaces that row in POI.
		XSSFRow destinationRow = sheet.createRow(numeroFila);

		// cambiar la altura
		destinationRow.setHeight(sourceRow.getHeight());

		// Destination cells 0 to numeroColumnas-1 are always created. Only those whose source cell
		// exists get its style and, optionally, its value.
		for (int i = 0; i < numeroColumnas; i++)
		{
			XSSFCell celda = destinationRow.createCell(i);

			if (sourceRow.getCell(i) != null)
			{
				celda.setCellStyle(sourceRow.getCell(i).getCellStyle());

				//Copiando el valor de la celda
				if (copycontent)
					copyValue(sourceRow.getCell(i), celda);
			}
		}

		// Copies each merged region that starts on the source row, keeping its columns and its row
		// span. For example, a region over rows 4 to 5 and columns 0 to 2, copied to row 10,
		// becomes rows 10 to 11 and columns 0 to 2.
		for (CellRangeAddress cellRangeAddress : sheet.getMergedRegions())
		{
			if (cellRangeAddress.getFirstRow() == sourceRow.getRowNum())
			{
				try
				{
				    CellRangeAddress newCellRangeAddress = new CellRangeAddress(destinationRow.getRowNum(), (destinationRow.getRowNum() + (cellRangeAddress.getLastRow() - cellRangeAddress.getFirstRow())), cellRangeAddress.getFirstColumn(), cellRangeAddress.getLastColumn());

					// If the region cannot be added, for example because it overlaps an existing
					// one, the failure is ignored and the destination is left unmerged.
					sheet.addMergedRegion(newCellRangeAddress);
				}
				catch (Exception re)
				{

				}
			}
		}
	}

    /**
     * Copies by cell type, and does nothing when either cell is null. A formula is copied as the
     * same text, so its references are not shifted to the new row.
     */
    public void copyValue (XSSFCell source, XSSFCell destination) throws Exception
    {
		if (source == null)
			return;
		if (destination == null)
			return;

		// Nothing is copied when the source holds an empty string.
		if (source.getCellTypeEnum() != CellType.STRING || !source.getStringCellValue().isEmpty())
		{
			switch (source.getCellTypeEnum())
			{
				case STRING:
					destination.setCellValue(source.getStringCellValue());
					break;
				case NUMERIC:
					destination.setCellValue(source.getNumericCellValue());
					break;
				case BLANK:
					destination.setCellType(CellType.BLANK);
					break;
				case BOOLEAN:
					destination.setCellValue(source.getBooleanCellValue());
					break;
				case ERROR:
					destination.setCellErrorValue(source.getErrorCellValue());
					break;
				case FORMULA:
					destination.setCellFormula(source.getCellFormula());
					break;
				default:
					break;
			}
		}
	}

    /**
     * Returns text for STRING, NUMERIC, BOOLEAN and FORMULA cells, and "" for any other type or
     * for a null cell, whose exception is caught.
     */
    public String getCellValueAsText(XSSFCell cell)
    {
    	try
    	{
    		switch (cell.getCellTypeEnum())
    		{
    			case STRING:
    				return cell.getStringCellValue();
    			case NUMERIC:
    				// The cast truncates toward zero: 3.7 gives "3" and -2.9 gives "-2".
    				return ""+(int)cell.getNumericCellValue();
    			case BOOLEAN:
    				return ""+cell.getBooleanCellValue();
    			case FORMULA:
    				// Returns the formula text, not its computed value.
    				return ""+cell.getCellFormula();
    		}
    	}
    	catch (Exception pException)
    	{

    	}

    	return "";
    }

    /**
     * Both bounds are inclusive. The sum is in POI's 1/256-character units, and col2 below col1
     * gives 0.
     */
    public int getColumnWidth(XSSFSheet sheet, int col1, int col2) throws Exception
	{
		int result = 0;
		for (int i = col1; i <= col2; i++)
		{
			result += sheet.getColumnWidth(i);
		}
		return result;
	}

    public float getColumnWidthInPixels(XSSFSheet sheet, int col1, int col2) throws Exception
	{
		float result = 0;
		for (int i = col1; i <= col2; i++)
		{
			result += sheet.getColumnWidthInPixels(i);
		}
		return result;
	}

   public String getDate(long timestamp)
	{
		// The pattern itself comes from Shared.getMessage, so the output format can vary with the
		// message text; times use the default time zone.
		SimpleDateFormat ISO8601DATEFORMAT=new SimpleDateFormat(Shared.getMessage("yyyy-MM-dd HH:mm:ss"));

		ISO8601DATEFORMAT.setTimeZone(TimeZone.getDefault());

		return ISO8601DATEFORMAT.format(timestamp);
	}

   /**
    * Counts calendar days from timestamp1's day up to timestamp2's day after truncating both to
    * local midnight, with a minimum of 1. The same day gives 1, Monday to Wednesday gives 2, and
    * timestamp2 before timestamp1 also gives 1.
    */
   public int getNumberOfDays(long timestamp1, long timestamp2)
   {
	   Calendar	calendar1=Calendar.getInstance();

	   calendar1.setTimeInMillis(timestamp1);

	   calendar1.set(Calendar.HOUR_OF_DAY,0);
		calendar1.set(Calendar.MINUTE,0);
	   calendar1.set(Calendar.SECOND,0);
	   calendar1.set(Calendar.MILLISECOND,0);

	   Calendar	calendar2=Calendar.getInstance();

	   calendar2.setTimeInMillis(timestamp2);

	   calendar2.set(Calendar.HOUR_OF_DAY,0);
		calendar2.set(Calendar.MINUTE,0);
	   calendar2.set(Calendar.SECOND,0);
	   calendar2.set(Calendar.MILLISECOND,0);

	   int 	numberOfDays=0;

	   // do-while, so the count is at least 1 even when the two days are equal.
	   do
	   {
		   numberOfDays++;

		   calendar1.add(Calendar.DAY_OF_MONTH,1);
	   }
	   while (calendar1.getTimeInMillis()<calendar2.getTimeInMillis());

	   return numberOfDays;
   }

   public void setBorder(XSSFSheet xssfsheet, CellRangeAddress cellRangeAddress, BorderStyle borderStyle)
	{
		RegionUtil.setBorderTop(borderStyle, cellRangeAddress, xssfsheet);
		RegionUtil.setBorderLeft(borderStyle, cellRangeAddress, xssfsheet);
		RegionUtil.setBorderBottom(borderStyle, cellRangeAddress, xssfsheet);
		RegionUtil.setBorderRight(borderStyle, cellRangeAddress, xssfsheet);
	}

   /**
    * Sets all four edge colors first, then the four edge styles, across the whole region.
    */
   public void setBorderWithColor(XSSFSheet xssfsheet, CellRangeAddress cellRangeAddress, BorderStyle borderStyle, int color)
	{
		RegionUtil.setTopBorderColor(color, cellRangeAddress, xssfsheet);
		RegionUtil.setLeftBorderColor(color, cellRangeAddress, xssfsheet);
		RegionUtil.setBottomBorderColor(color, cellRangeAddress, xssfsheet);
		RegionUtil.setRightBorderColor(color, cellRangeAddress, xssfsheet);

		RegionUtil.setBorderTop(borderStyle, cellRangeAddress, xssfsheet);
		RegionUtil.setBorderLeft(borderStyle, cellRangeAddress, xssfsheet);
		RegionUtil.setBorderBottom(borderStyle, cellRangeAddress, xssfsheet);
		RegionUtil.setBorderRight(borderStyle, cellRangeAddress, xssfsheet);
	}

   /**
    * Matches a double-quote character.
    */
   private static Pattern	rxquote=Pattern.compile("\"");

   /**
    * Quotes a value that contains a comma, quote, CR or LF, and doubles each inner quote. For
    * example, a"b becomes "a""b" and a,b becomes "a,b".
    */
   private static String encodeValue(String value)
   {
       boolean	needQuotes=false;

       if (value.indexOf(',')!=-1 || value.indexOf('"')!=-1 || value.indexOf('\n')!=-1 || value.indexOf('\r')!=-1)
           needQuotes=true;

       Matcher m=rxquote.matcher(value);

       if (m.find())
       	needQuotes=true;

       value=m.replaceAll("\"\"");

       if (needQuotes)
       	return "\"" + value + "\"";
       else
       	return value;
   }
}
