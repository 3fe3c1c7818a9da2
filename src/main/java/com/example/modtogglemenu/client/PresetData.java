package com.example.modtogglemenu.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a custom preset with mod states.
 */
public class PresetData
{
   public String name;
   // Maps mod ID to whether it should be enabled (true) or disabled (false)
   public Map<String, Boolean> modStates;
   
   public PresetData(String name)
   {
      this.name = name;
      this.modStates = new HashMap<>();
   }
   
   public PresetData()
   {
      this("");
   }
   
   /**
    * Sets the state of a mod in this preset.
    * @param modId The ID of the mod.
    * @param enabled True if the mod should be enabled, false if disabled.
    */
   public void setModState(String modId, boolean enabled)
   {
      this.modStates.put(modId, enabled);
   }
   
   /**
    * Gets the state of a mod in this preset.
    * @param modId The ID of the mod.
    * @param defaultValue The default value if the mod is not in this preset.
    * @return True if the mod should be enabled, false if disabled.
    */
   public boolean getModState(String modId, boolean defaultValue)
   {
      return this.modStates.getOrDefault(modId, defaultValue);
   }
   
   /**
    * Clears all mod states in this preset.
    */
   public void clearModStates()
   {
      this.modStates.clear();
   }
}
