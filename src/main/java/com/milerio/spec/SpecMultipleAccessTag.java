/*
 * Describes one tag to access: its 8-byte uid, an antenna list, tag type, connection settings and
 * up to seven access commands. The commands form a doubly linked list through the inherited
 * m_prev/m_next links. pTagAccessCommand is a movable cursor on that list. m_idx_cmd also maps
 * each command's insertion position, as a decimal string, to the command. AddCommand leaves the
 * cursor on the newest command, so callers rewind with MoveFirstCommand before walking forward
 * with MoveNextCommand.
 */
package com.milerio.spec;

import android.util.ArrayMap;

import com.milerio.transport.BufferPack;

import java.util.Map;

public class SpecMultipleAccessTag extends Spec {
	
	public byte[] m_uid = new byte[8];  				// 8 byte unique id
	public byte mAntennaCout;
	/**
	 * Only the first mAntennaCout bytes are meaningful; the constructor sets a single antenna
	 * whose value is 1.
	 */
	public byte[] mAntennas = new byte[128];
	private Map<String, SpecTagAccess> m_idx_cmd; // command index -> command
	public byte aip_type = 1;
	public int m_CommandCount;  					// how many command
	public long mTagType;
	public boolean bKeepCommand;
	/**
	 * The three inherit flags are read by SpecMultipleAccessTagSet.AddAccessTag, which then copies
	 * antennas, tag type or the command list from the tag added before this one.
	 */
	public boolean inheritTagType = false;
	public boolean inheritAnt = false;
	public boolean inhertCmdSet = false;
	private int MAX_CMD_NUM;
	
	public byte connect_mode;
	public BufferPack connectParameters;
	
	public  int			m_TagIndex = 0;
	
	public SpecTagAccess pTagAccessCommand;
	
	public SpecMultipleAccessTag () 
	{
		pTagAccessCommand = null; 					// current command pointer
		m_CommandCount = 0; 
		mAntennaCout = (byte)1;
		m_idx_cmd = new ArrayMap<String,SpecTagAccess>();
		for(int i = 0; i < mAntennas.length; i ++)
			mAntennas[i] = 0;
		mAntennas[0] = 1;	
		bKeepCommand = false;
		connect_mode = 0;
		for(int i = 0; i < m_uid.length; i ++)
			m_uid[i] = 0;
		MAX_CMD_NUM = 7;
	}		
	
	static public SpecMultipleAccessTag create()
	{
		return new SpecMultipleAccessTag();
	}
	
	public void DeleteAllCommand()
	{
		m_CommandCount = 0;
		// An empty list needs only the index cleared. Otherwise the cursor is walked off the end
		// to null so the next AddCommand starts a new list, and count and index keys restart at 0.
		if( !MoveFirstCommand() )
		{
			m_idx_cmd.clear();
			return;
		}
		while(true)
		{
			if (pTagAccessCommand == null) break;
			pTagAccessCommand  = (SpecTagAccess) pTagAccessCommand.m_next;
		}
		pTagAccessCommand = null;
		m_idx_cmd.clear();
	}
	
	public SpecTagAccess GetCurrentCommand()
	{
		return pTagAccessCommand;
	}
	
	public boolean MoveFirstCommand()
	{
		if( pTagAccessCommand == null  )	return false;
		while( pTagAccessCommand.m_prev != null)	pTagAccessCommand = (SpecTagAccess) pTagAccessCommand.m_prev;
		return true;
	}
	
	public boolean MoveNextCommand()
	{
		if( pTagAccessCommand == null || pTagAccessCommand.m_next == null) return false;
		pTagAccessCommand = (SpecTagAccess) pTagAccessCommand.m_next;
		return  (pTagAccessCommand != null);
	}
	
	public boolean MoveLastCommand()
	{
		if( pTagAccessCommand == null  ) return false;
		while( pTagAccessCommand!= null && pTagAccessCommand.m_next != null)
			pTagAccessCommand = (SpecTagAccess) pTagAccessCommand.m_next;
		return true;
	}

	public int GetCommandCount()
	{
		return m_CommandCount;
	}
	
	public int AddCommand( SpecTagAccess cmd )
	{
		// With MAX_CMD_NUM at 7, the eighth call returns -9 and leaves the list unchanged.
		if( m_CommandCount >= MAX_CMD_NUM ) // 最大支持命令
			return -9; // too many command
		if( 	pTagAccessCommand == null ) // if access command is null
			pTagAccessCommand = cmd;
		else
		{
			MoveLastCommand();
			pTagAccessCommand.m_next = cmd;
			cmd.m_prev = pTagAccessCommand;
			pTagAccessCommand = cmd;
		}
		// Keys are the count before the increment, e.g. "0", "1", "2"; a key already present keeps
		// its first command.
		boolean bcontains = m_idx_cmd.containsKey(""+m_CommandCount);
		if(!bcontains)
			m_idx_cmd.put(""+m_CommandCount, cmd);
		m_CommandCount++;
		cmd.m_ErrorCode = -17; // command not run yet
		return 0;
	}
	
    public SpecTagAccess FindCommandByIndex(int idx){
        boolean bcontains = m_idx_cmd.containsKey(""+idx);
        if(bcontains){
            return m_idx_cmd.get(""+idx);
        }
        return null;
    }
}
