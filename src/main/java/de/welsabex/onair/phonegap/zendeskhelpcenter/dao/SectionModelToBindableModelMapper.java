/*
 * Turns section responses into UI bindable models. The list overload visits each section in order
 * and passes it to the single-section overload, which copies name and id.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

import de.welsabex.onair.phonegap.zendeskhelpcenter.ui.HelpCenterBindableModel;
import de.welsabex.onair.phonegap.zendeskhelpcenter.ui.SectionBindableModel;

import java.util.ArrayList;
import java.util.List;

public class SectionModelToBindableModelMapper {

    /**
     * The section must be non-null. No content is set here, unlike for articles.
     */
    public HelpCenterBindableModel transform(SectionModel section)
    {
        SectionBindableModel m = new SectionBindableModel();
        m.Title = section.name;
        m.Id = section.id;
        return m;
    }

    public List<HelpCenterBindableModel> transform(SectionsModel bindableModel)
    {
        List<HelpCenterBindableModel> result = new ArrayList<HelpCenterBindableModel>();
        // A null response or a null sections list gives an empty list, never null.
        if(bindableModel != null && bindableModel.sections != null)
        {
            List<SectionModel> sections = bindableModel.sections;
            for(SectionModel section : sections)
            {
                result.add(transform(section));
            }
        }
        return result;
    }
}
