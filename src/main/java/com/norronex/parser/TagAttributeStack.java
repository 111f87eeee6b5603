/*
 * Stores a sequence of tags and their attributes as packed 32-bit words in data, with string
 * attribute values held in constants and referenced by index. addTag appends one record and drains
 * the given StyleStack. The per-record getters find a record by summing header lengths from offset
 * 0, and decode replays all records to rebuild parallel tag and TextState stacks. write serializes
 * the words and the string table in the layout the byte-array constructor reads back, and
 * getByteSize predicts the length of that output.
 */
package com.norronex.parser;

import com.g.a.layout.Annotation;
import com.calladex.mobi.ByteReader;
import com.app.core.log.Logger2;
import com.g.a.e.render.StateStack;
import com.g.a.e.render.TextState;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;

/*
 * Compact representation of a stack of tags with their attributes, plus a table
 * holding the values of the string attributes.
 *
 * Each tag record is laid out as:
 * 32bit - type | (length << 16) | (stringAttributeCount << 24)
 * 32bit - tag data
 *
 * then, for every attribute, either a string attribute:
 * 32bit - attribute | (index << 16)  // index into the string table
 * or a value attribute:
 * 32bit - attribute | (0xffff << 16)
 * 32bit - value
 *
 * and finally a copy of the first word.
 * length is the number of 32bit words of the whole record.
 */
public class TagAttributeStack
{
	/**
	 * Holds the TextBuffer values of string attributes; a string attribute's word stores its
	 * position here in the high 16 bits.
	 */
	static class ConstantStack extends Stack
	{
		private ConstantStack()
		{

		}

		/**
		 * Copies element references, so both stacks share the same TextBuffer objects.
		 */
		private ConstantStack( ConstantStack other )
		{
			this();
			for ( int i = 0; i < other.size(); i++ )
			{
				this.addElement( other.elementAt( i ) );
			}

		}


		/**
		 * Counts two bytes per character, the same width the byte-array constructor uses for each
		 * string.
		 */
		private int getByteSize()
		{
			int len = 0;
			for ( int i = 0; i < size(); i++ )
			{
				TextBuffer t = ( TextBuffer ) elementAt( i );
				len += t.getLength() * 2;
			}
			return len;
		}


		void truncate( int numItems )
		{
			setSize( size() - numItems );
		}
	}

	int[] data = null;//tag data
	int size = 0;
	/**
	 * getOffset and decode walk exactly this many headers from offset 0.
	 */
	int tagCount = 0;
	ConstantStack constants = null;


	public final static short KIND_0 = 0x00;
	public final static short KIND_1 = 0x01;
	public final static short KIND_2 = 0x02;
	public final static short KIND_3 = 0x03;
	public final static short KIND_4 = 0x04;
	public final static short KIND_5 = 0x05;
	public final static short KIND_6 = 0x06;
	public final static short KIND_7 = 0x07;
	public final static short KIND_8 = 0x08;
	public final static short KIND_9 = 0x09;
	public final static short KIND_10 = 0x0a;


	TagAttributeStack( int test )
	{
		data = new int[test];
		size = 0;
		tagCount = 0;
		constants = new ConstantStack();
	}

	TagAttributeStack( TagAttributeStack stack )
	{
		Logger2.logIf( Logger2.LEVEL_ERROR, stack == null, "Wrong call to TagAndAttributeStack constructor" );

		// Only the used words are copied, so the new array is exactly full and the next addTag
		// reallocates.
		this.size = stack.size;
		data = new int[size];
		for ( int i = 0; i < size; i++ )
		{
			data[i] = stack.data[i];
		}
		tagCount = stack.tagCount;

		constants = new ConstantStack( stack.constants );
	}

	/**
	 * Initializes the stack from the serialized form, as produced by write().
	 * @throws Exception if the string table encoding is not 65002
	 */
	TagAttributeStack( byte[] array ) throws Exception
	{
		ByteReader bbuff = new ByteReader( array, true );
		int dataSize = bbuff.readInt();
		// Each word takes 4 bytes, so a larger count cannot fit in the array and is rejected
		// before allocating.
		if ( dataSize < 0 || dataSize > array.length / 4 )
		{
			throw new Exception( "wrong data size" );
		}
		data = new int[dataSize];
		size = dataSize;
		tagCount = 0;
		constants = new ConstantStack();
		//read the tag/attribute nodes that are encoded
		int remainingTags = 0;
		for ( int i = 0; i < dataSize; i++ )
		{
			data[i] = bbuff.readInt();

			// When the previous record's words are used up, the current word is a header whose
			// length starts a new countdown; headers of length 3 and 8 give a tagCount of 2 after
			// 11 words.
			if ( remainingTags <= 0 )
			{
				remainingTags = TagAttributeStack.getLength( data[i] );
				tagCount++;
			}
			remainingTags--;

		}

		Logger2.logIf( Logger2.LEVEL_ERROR, remainingTags != 0, "pb" );
		//decode the strings
		int attributesCount = bbuff.readInt();
		int byteLenght = bbuff.readInt();
		int encoding = bbuff.readInt();
		if ( encoding != 65002 )
		{
			throw new Exception( "wrong encoding" );
		}
		if ( attributesCount < 0 || attributesCount > array.length / 4 )
		{
			throw new Exception( "wrong string count" );
		}
		if ( byteLenght < 0 || byteLenght > array.length )
		{
			throw new Exception( "wrong string table size" );
		}

		byte[] attributes = bbuff.readBytes( byteLenght );
		//skip alignment bytes
		int rem = 4 - ( byteLenght % 4 );
		if ( rem >= 4 )
		{
			rem = 0;
		}
		bbuff.skip( rem );

		// The long offset and the 2L factor keep the running byte offset from overflowing when the
		// character lengths read are large.
		long nextPos = 0;
		for ( int i = 0; i < attributesCount; i++ )
		{
			String s;
			int data = bbuff.readInt();
			if ( data < 0 )
			{
				throw new Exception( "wrong string length" );
			}
			// A string that would run past the table becomes empty, but its entry is still pushed,
			// so later indexes stay aligned with the record words.
			if ( nextPos + 2L * data <= attributes.length )
			{
				s = CharProps.decodeString( attributes, ( int ) nextPos, 2 * data );
			}
			else
			{
				s = "";
			}
			constants.push( new TextBuffer( s ) );
			nextPos += 2L * data;

		}

	}

	/**
	 * Grows to twice the old capacity plus length and copies only the used words; a capacity of
	 * 10, size of 9 and length of 5 give a new capacity of 25.
	 */
	void ensureCapacity( int length )
	{
		if ( size + length <= data.length )
		{
			return;
		}

		int[] aux = new int[2 * data.length + length];
		for ( int i = 0; i < size; i++ )
		{
			aux[i] = data[i];
		}
		data = aux;
	}

	/**
	 * Packs a tag header word from the tag type, the record length and the
	 * number of string attributes.
	 */
	private static int pack( short type, int len, int count )
	{
		// Values above 7 bits are logged and then packed as given.
		Logger2.logIf( Logger2.LEVEL_ERROR, ( len > 0x7f || count > 0x7f ), "too big" );
		return type | ( len << 16 ) | ( count << 24 );
	}

	//	 read methods
	static short getTag( int tagData )
	{
		return ( short ) ( tagData & 0xffff );
	}

	static int getLength( int tagData )
	{
		return ( tagData >> 16 ) & 0xff;
	}

	static int getCount( int tagData )
	{
		// The unsigned shift reads the count as a value from 0 to 255.
		return ( tagData >>> 24 );
	}

	private static short getAttrName( int attrData )
	{
		return ( short ) ( ( attrData ) & 0xffff );
	}

	private static int getHigh16( int attrData )
	{
		return ( attrData ) >>> 16;
	}

	// write methods
	private static int packNoValue( short attrName )
	{
		// The 0xffff index marks a value attribute whose value sits in the next word; readers test
		// for it to skip unknown attributes.
		return packIndex( attrName, 0xffff );
	}

	private static int packIndex( short attrName, int strIndex )
	{
		Logger2.logIf( Logger2.LEVEL_ERROR, strIndex > 0xffff, "strIndex too big" );
		return attrName | ( strIndex ) << 16;
	}

	/**
	 * Each iteration reads the top of attr and pops it, so attributes are stored in reverse push
	 * order and the caller's stack is drained.
	 */
	public void addTag( short value, StyleStack attr, int tagData )
	{
		//ensure there is enough capacity
		int attributesCount = ( attr == null ) ? 0 : attr.size();
		// Reserves the worst case: two words per attribute plus the header, the tag data and the
		// trailer.
		ensureCapacity( 3 + 2 * attributesCount );
		this.tagCount++;

		int count = 0;
		// One string attribute and two value attributes give len 3 + 1 + 2 * 2 = 8, with count 1.
		int len = 3;//tagdata + tag + length
		int fixupPos = size;
		// Placeholder header; the length and count are known only after the loop and are written
		// back at fixupPos.
		data[size++] = pack( value, 2, 0 );
		data[size++] = tagData;
		for ( int i = attributesCount - 1; i >= 0; i-- )
		{
			short name = attr.peekType();

			int attrValue = 0;

			//add str to the tag table

			if ( CharTable.hasFlag256( name ) )
			{
				this.constants.push( attr.peekData() );
				attrValue = packIndex( name, constants.size() - 1 );
				data[size++] = attrValue;
				count++;
				len++;
			}
			else
			{
				// A value of -1 leaves the attribute out of the record.
				attrValue = attr.peekValue();
				if ( attrValue != -1 )
				{
					int defaultAttrValue = attrValue;
					switch ( name )
					{
						// alignment attribute
						case 51:
						// Stores attribute 51 values as codes that getAttributes and decode
						// translate back; some values move to attribute 91 instead, and an
						// unrecognized value is logged and kept unchanged.
						switch ( attrValue )
						{
							case 0x11:
							defaultAttrValue = 0x01;
							break;
							case 0x12:
							defaultAttrValue = 0x03;
							break;
							case 0x13:
							defaultAttrValue = 0x02;
							break;
							case 0x14:
							defaultAttrValue = 0x04;
							break;
							case 0x16:
							defaultAttrValue = 0x05;
							break;

							// these values are stored under attribute 91
							case 0x17:
							name = 91;
							defaultAttrValue = 0x00;
							break;
							case 0x18:
							name = 91;
							defaultAttrValue = 0x01;
							break;
							case 0x19:
							name = 91;
							defaultAttrValue = 0x02;
							break;
							case 0x1a:
							name = 91;
							defaultAttrValue = 0x03;
							break;
							case 0x1b:
							name = 91;
							defaultAttrValue = 0x09;
							break;
							case 0x1c:
							name = 91;
							defaultAttrValue = 0x0a;
							break;
							case 0x1d:
							name = 91;
							defaultAttrValue = 0x04;
							break;
							default:
							defaultAttrValue = attrValue;
							Logger2.logIf( Logger2.LEVEL_ERROR, true, "ERROR" );
							break;
						}
						break;
						default:

					}
					data[size++] = packNoValue( name );
					data[size++] = defaultAttrValue;
					len += 2;
				}
			}
			//the attribute stack may already be empty
			if ( attr.size() > 0 )
			{
				attr.pop();
			}
		}
		// Trailer copy of the header, so peekTop can read the newest record's header from the end
		// of data.
		data[size++] = pack( value, len, count );

		data[fixupPos] = pack( value, len, count );


	}

	public void clear()
	{
		size = 0;
		tagCount = 0;
		constants.removeAllElements();
	}

	// returns 0 if stack is empty
	int peekTop()
	{
		return ( size > 0 ) ? data[size - 1] : 0;
	}

	/* client interface */
	public int getTagCount()
	{
		return tagCount;
	}

	public int getTagAt( int pos )
	{
		int offset = getOffset( pos );
		return ( offset < 0 || offset >= size ) ? -1 : getTag( data[offset] );
	}

	int getOffset( int pos )
	{
		// Sums header lengths: with records of length 3 and 8, pos 1 gives 3 and pos 2 gives 11. A
		// negative pos, or one at or past tagCount, yields the end offset, which callers reject.
		int offset = 0;
		int i;
		for ( i = 0; i < tagCount; i++ )
		{
			if ( i == pos )
			{
				return offset;
			}
			int d = data[offset];
			offset += getLength( d );
		}
		return offset;
	}

	public int getTagData( int pos )
	{
		int offset = getOffset( pos );
		return ( offset < 0 || offset >= ( size - 1 ) ) ? -1 : ( data[offset + 1] );
	}

	public int getCountAt( int pos )
	{
		int offset = getOffset( pos );
		return ( offset < 0 || offset >= size ) ? 0 : ( TagAttributeStack.getCount( data[offset] ) );
	}

	/**
	 * Decodes one record into a new StyleStack using the same word walk as decode, without
	 * changing this stack.
	 */
	public StyleStack getAttributes( int pos )
	{
		StyleStack attr = new StyleStack();
		final int tagsStart = getOffset( pos );
		if ( tagsStart >= 0 && tagsStart < size )
		{
			attr.removeAllElements();
			int length = TagAttributeStack.getLength( data[tagsStart] );
			int count = TagAttributeStack.getCount( data[tagsStart] );
			// Recovers the attribute count, since value attributes take two words and string
			// attributes one; the record traced in addTag gives (8 + 1 - 3) >> 1 = 3.
			final int n = ( length + count - 3 ) >> 1;
			int attrValue = tagsStart + 1;
			for ( int j = 0; j < n; j++ )
			{
				// attrValue begins on the tag data word, so each attribute first steps onto its
				// own word, and a value attribute steps once more onto its value.
				attrValue++;
				final short attrName = TagAttributeStack.getAttrName( data[attrValue] );
				if ( !CharTable.isValidIndex( attrName ) )
				{
					if ( TagAttributeStack.getHigh16( data[attrValue] ) == 0xffff )
					{
						attrValue++;
					}
					//not implemented attribute
					continue;
				}
				else
					if ( CharTable.hasFlag256( attrName ) )
					{
						int index = TagAttributeStack.getHigh16( data[attrValue] );
						Logger2.logIf( Logger2.LEVEL_ERROR, index >= 0xffff, "THIS IS A DECODED ATTRIBUTE NOT A STR" );
						if ( index >= this.constants.size() )
						{
							continue;
						}
						//it is a str tag
						attr.pushTag( attrName );
						//set the data of the last attribute
						TextBuffer aux = ( TextBuffer ) this.constants.elementAt( index );
						attr.peekData().assign( aux );
					}
					else
					{
						attrValue++;

						// alignment attribute
						if ( TagAttributeStack.getAttrName( data[attrValue - 1] ) == 51 )
						{
							short attributeValue;
							// Inverts the attribute 51 mapping in addTag; codes that addTag moved
							// to attribute 91 do not pass through this switch.
							switch ( data[attrValue] & 0xffff )
							{
								case KIND_1:
								attributeValue = 0x11;
								break;
								case KIND_2:
								attributeValue = 0x13;
								break;
								case KIND_3:
								attributeValue = 0x12;
								break;
								case KIND_4:
								attributeValue = 0x14;
								break;
								case KIND_5:
								attributeValue = 0x16;
								break;
								default:
								Logger2.log( Logger2.LEVEL_ERROR, "wrong attribute for the tag REA_ALIGN" );
								attributeValue = ( short ) ( data[attrValue] & 0xffff );
							}
							attr.pushTagValue( attrName, attributeValue );
						}
						else
						{
							attr.pushTagValue( attrName, data[attrValue] );
						}
					}
			}
			attrValue++;
			attrValue++;

		}
		return attr;
	}

	/**
	 * Both stacks are cleared and seeded with tag 1 and a copy of textStyle. Each record then
	 * starts from a copy of the top state, applies its tag and attributes, and pushes its tag and
	 * state, leaving tagCount + 1 entries in each stack.
	 */
	public void decode( ShortStack docTagStack, StateStack stateStack, TextState textStyle, Annotation[] anno )
	{
		StyleStack attr = new StyleStack();
		int attrValue = 1;
		short tag;
		int length;
		int count;
		docTagStack.removeAllElements();
		stateStack.removeAllElements();
		docTagStack.pushShort( ( short ) 1 );
		stateStack.push( new TextState( textStyle ) );

		int tagDataOffset = 0;
		for ( int i = 0; i < this.tagCount; i++ )
		{
			TextState state = new TextState( ( TextState ) stateStack.peek() );
			//read the actual attribute node
			//get the tag first from the attribute array
			attr.removeAllElements();
			tag = TagAttributeStack.getTag( data[tagDataOffset] );
			length = TagAttributeStack.getLength( data[tagDataOffset] );
			count = TagAttributeStack.getCount( data[tagDataOffset] );

			attrValue = tagDataOffset + 1;
			final int n = ( length + count - 3 ) >> 1;
			for ( int j = 0; j < n; j++ )
			{
				attrValue++;
				final short attrName = TagAttributeStack.getAttrName( data[attrValue] );
				if ( !CharTable.isValidIndex( attrName ) )
				{
					if ( TagAttributeStack.getHigh16( data[attrValue] ) == 0xffff )
					{
						attrValue++;
					}
					//not implemented attribute
					continue;
				}
				else
					if ( CharTable.hasFlag256( attrName ) )
					{
						int index = TagAttributeStack.getHigh16( data[attrValue] );
						Logger2.logIf( Logger2.LEVEL_ERROR, index >= 0xffff, "THIS IS A DECODED ATTRIBUTE NOT A STR" );
						if ( index >= this.constants.size() )
						{
							continue;
						}
						//it is a str tag
						attr.pushTag( attrName );
						//set the data of the last attribute
						TextBuffer aux = ( TextBuffer ) this.constants.elementAt( index );
						attr.peekData().assign( aux );
					}
					else
					{
						attrValue++;

						// alignment attribute
						if ( TagAttributeStack.getAttrName( data[attrValue - 1] ) == 51 )
						{
							short attributeValue;
							switch ( data[attrValue] & 0xffff )
							{
								case KIND_1:
								attributeValue = 0x11;
								break;
								case KIND_2:
								attributeValue = 0x13;
								break;
								case KIND_3:
								attributeValue = 0x12;
								break;
								case KIND_4:
								attributeValue = 0x14;
								break;
								case KIND_5:
								attributeValue = 0x16;
								break;
								default:
								Logger2.log( Logger2.LEVEL_ERROR, "wrong attribute for the tag REA_ALIGN" );
								attributeValue = ( short ) ( data[attrValue] & 0xffff );
							}
							attr.pushTagValue( attrName, attributeValue );
						}
						else
						{
							attr.pushTagValue( attrName, data[attrValue] );
						}
					}
			}

			// Steps past the trailer onto the next header: for a record at 0 with length 8, the
			// last value sits at 6, the trailer at 7 and the next record at 8.
			attrValue++;
			attrValue++;
			state.applyTag( tag, attr );
			// Each later annotation or link overwrites anno[0], so only the last one survives, and
			// anno needs at least one slot.
			if ( tag == 48 )
			{
				Annotation annotation = new Annotation( 0 );
				if ( annotation.parseRecord( attr ) )
				{
					state.applyFlags();
					anno[0] = annotation;
				}
			}
			else
			{
				//handle link
				String link = attr.lookupText( ( short ) 5 );
				if ( link != null )
				{
					// A link in attribute 5 is applied only when attribute 59 is absent.
					if ( attr.lookupText( ( short ) 59 ) == null )
					{
						state.setLink( link );
						Annotation annotation = new Annotation( 6 );
						annotation.setTitle( link );
						anno[0] = annotation;
					}
				}
			}
			//push the tag and the state

			docTagStack.pushShort( tag );
			stateStack.push( state );

			//move to the next record
			tagDataOffset = attrValue;

		}

	}

	/**
	 * Get the length, when it will be serialized
	 */

	public int getByteSize()
	{
		// With 8 data words and one 3-character string this gives 4 + 32 + 12 + 6 + 2 + 4 = 60
		// bytes.
		int len = 0;

		len += constants.getByteSize();
		int rem = 4 - ( len % 4 );
		if ( rem >= 4 )
		{
			rem = 0;
		}

		int attributesCount = constants.size();

		return ( 4 //data size
		+ size * 4//raw data
		+ 12//string table header
		+ len//string table data
		+ rem//alignament bits
		+ attributesCount * 4 );//attr data
	}

	/**
	 * Write the tag/attibutes nodes
	 */
	public void write( OutputStream stream ) throws IOException
	{
		int len = 0;

		len += constants.getByteSize();
		int rem = 4 - ( len % 4 );
		if ( rem >= 4 )
		{
			rem = 0;
		}

		int attributesCount = constants.size();

		DataOutputStream dataOut = new DataOutputStream( stream );
		// The order mirrors the byte-array constructor: word count, words, string count, byte
		// length, encoding value, string bytes, padding, then the character lengths.
		dataOut.writeInt( size );
		int i;
		for ( i = 0; i < size; i++ )
		{
			dataOut.writeInt( data[i] );
		}

		//write the string table now
		dataOut.writeInt( attributesCount );
		dataOut.writeInt( len );
		dataOut.writeInt( 65002 );
		for ( i = 0; i < attributesCount; i++ )
		{
			( ( TextBuffer ) constants.elementAt( i ) ).writeTo( dataOut );
		}

		//align
		for ( i = 0; i < rem; i++ )
		{
			dataOut.writeByte( 0 );
		}

		//write the length of the attributes
		for ( i = 0; i < attributesCount; i++ )
		{
			dataOut.writeInt( ( ( TextBuffer ) constants.elementAt( i ) ).getLength() );
		}

	}

	public String toString()
	{
		String rv = "";
		int count = this.getTagCount();
		for ( int i = 0; i < count; i++ )
		{
			int tag = this.getTagAt( i );
			int stagData = this.getTagData( i );
			rv += "<" + tag + ">:@" + stagData + ";";

		}
		return rv;
	}

}
