-- Closes the session opened by PRTConnectCabinet. Returns 0, or -50146 when no such session exists.
CREATE OR REPLACE FUNCTION PRTDisconnectCabinet(p_HostName varchar, p_RandomNumber integer)
RETURNS integer AS $$
BEGIN
	DELETE FROM PDBConnection WHERE RandomNumber = p_RandomNumber AND HostName = p_HostName;
	IF NOT FOUND THEN
		RETURN -50146;
	END IF;
	RETURN 0;
END;
$$ LANGUAGE plpgsql;
