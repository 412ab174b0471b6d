/*
 * Bundles a person code with that person's locations and a fresh EsMensagens holder. The
 * constructor converts each LocalTramitacaoModel into a LocalTramitacaoVO, and Lombok @Data
 * generates the accessors.
 */
package br.com.seltebex.tramitacaoprocesso.dto.localtramitacao.pessoa;

import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoVO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;

import lombok.Data;

@Data
public class PessoaLocaisAusenteDTO {

    private Integer codigo;
    private List<LocalTramitacaoVO> locais;
    private EsMensagens esMensagens;

    public PessoaLocaisAusenteDTO(Integer codigo, List<LocalTramitacaoModel> locaisModel) {
        // toList() returns an unmodifiable list. A null locaisModel throws NullPointerException
        // here, before any field is set.
        this.locais = locaisModel.stream()
                .map(LocalTramitacaoVO::new)
                .toList();
        this.codigo = codigo;
        this.esMensagens = new EsMensagens();
    }

}
