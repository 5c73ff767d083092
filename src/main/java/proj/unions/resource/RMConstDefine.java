package proj.unions.resource;

/**
 * The callback codes of the resource runnables (OnMyCallBack.onReceive(what, code, args)).
 **/
public interface RMConstDefine {
	int CODE_NEXT = 1;		// the step is through and the next one follows (args for it)
	int CODE_PROGRESS = 2;	// what is a tip text to show
}
