package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Assinante a quem é enviado o e-mail dos documentos para assinatura.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PessoaAssinanteVO {

    private UUID id;
    private String nome;
    private String email;
    private Boolean externo;

}
