/*
 * Spring converter that upper-cases a request string and returns the report export format constant
 * with exactly that name.
 */
package br.com.seltebex.tramitacaoprocesso.view.infra.converters;

import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TpFormatoExportarRelatorio;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class FormatoArquivoConverter implements Converter<String, TpFormatoExportarRelatorio> {

	@Override
	public TpFormatoExportarRelatorio convert(String source) {
		// valueOf throws IllegalArgumentException when no constant matches, and a null source
		// throws NullPointerException.
		return TpFormatoExportarRelatorio.valueOf(source.toUpperCase());
	}
}
